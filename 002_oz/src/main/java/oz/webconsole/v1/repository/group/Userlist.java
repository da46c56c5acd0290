/*
 * Handles a GET that lists the users of group "gID", or of every group returned for it by a
 * recursive group listing when "isRecursive" is set. It builds two SQL statements with table names
 * from the RDB adapter and opens one connection for the request. For each group, loadUsers first
 * resolves the group ID string to a numeric row id through full_path, then selects the users whose
 * p_id is that id. Each group becomes an object with id, name and users, and the connection is
 * freed in finally. Errors answer with status 500 and a code from getErrorCode, defaulting to
 * 1010101.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

public class Userlist extends BaseRestfulService {
    private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Userlist");

    @Override
    public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
        // Only GET is handled; other methods get no response from this class.
        if (req.getMethod().equals("GET")) {
            String result = this.getUserList(req);
            sendAsJson(res, result);
        }
    }

    /**
     * Returns the users of group "gID" (and of its sub groups when "isRecursive" is set) as JSON.
     */
    public String getUserList(OZHttpServletRequest req) {
        String groupId = getParameter(req, "gID");
        // False is passed as the default when the parameter is missing or cannot be parsed.
        boolean isRecursive = StringUtil.parseBooleanOrDefault(getParameter(req, "isRecursive"), false);
        JSONObject respJSON = new JSONObject();
        OZConnection conn = null;
        OZRDBUtil dbUtil = null;
        try {
            if (StringUtil.isEmpty(groupId)) {
                throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");
            }
            OZRepositoryAdapterManager repositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
            // Assumes the repository is the RDB adapter; any other type throws ClassCastException
            // and yields status 500.
            dbUtil = ((OZRDBRepositoryAdapter) repositoryAdapterManager.getOZRepository()).db;
            StringBuffer sb = new StringBuffer();
            // The user query joins each user to its parent group and aliases the group's
            // full_path, name and u_id as gpath, gname and gu_id, which loadUsers reads by those
            // names.
            sb.append("select distinct ").append("oz_user.*, oz_group.full_path as gpath, oz_group.name as gname, ")
                    .append("oz_group.u_id as gu_id");
            sb.append(" from ").append(dbUtil.getTableName("oz_user")).append(", ")
                    .append(dbUtil.getTableName("oz_group"));
            sb.append("  where ").append("oz_user.p_id = ?");
            sb.append(" and ").append("oz_group.id = oz_user.p_id");
            String userSQL = sb.toString();
            // The buffer is cleared so it can be reused for the next statement.
            sb.setLength(0);
            // Maps a group's full_path to its numeric id and p_id. The group ID string is bound
            // here, so a repository group ID is matched against full_path.
            sb.append("select id, p_id from ").append(dbUtil.getTableName("oz_group"));
            sb.append(" where full_path = ?");
            String groupSQL = sb.toString();
            sb.setLength(0);
            sb.append("select id, p_id,admin_id from ").append(dbUtil.getTableName("oz_user")).append(" ");
            sb.append("where name = ? ");
            String groupAdminSQL = sb.toString();

            // One connection serves every query of this request, across all groups in the
            // recursive case.
            conn = dbUtil.getConn();
            IOZRepositoryGroup repositoryGroup = repositoryAdapterManager.getOZRepository().getRepositoryGroup();
            JSONArray result = new JSONArray();
            int k = 0;
            if (isRecursive) {
                OZRepositoryGroup repositoryGroup1 = (OZRepositoryGroup) repositoryGroup;
                // The order of this list sets the order of the result array, and k gives each
                // group the next index.
                IOZGroupInfoList infoList = repositoryGroup1.getGroupInfoListInGroup(sID, groupId, isRecursive);
                for (IOZGroupInfo group : infoList.getGroupInfos()) {
                    JSONObject groupObj = new JSONObject();
                    groupObj.put("id", group.getGroupID());
                    groupObj.put("name", group.getGroupName());
                    JSONArray users = new JSONArray();
                    loadUsers(conn, userSQL, groupSQL, group.getGroupID(), users);
                    groupObj.put("users", users);
                    result.put(k++, groupObj);
                }
            } else {
                // The non-recursive case yields exactly one group object, at index 0.
                IOZGroupInfo group = repositoryGroup.getGroupInfo(sID, groupId);
                JSONObject groupObj = new JSONObject();
                groupObj.put("id", group.getGroupID());
                groupObj.put("name", group.getGroupName());
                JSONArray users = new JSONArray();
                loadUsers(conn, userSQL, groupSQL, group.getGroupID(), users);
                groupObj.put("users", users);
                result.put(0, groupObj);
            }
            respJSON.put("result", result);
            respJSON.put("status", 200);
            respJSON.put("message", "");
            respJSON.put("errorCode", 0);
        } catch (Exception e) {
            log.error(e);
            Hashtable messageMap = new Hashtable();
            int err = getErrorCode(e, messageMap, 1010101);
            try {
                respJSON.put("status", 500);
                respJSON.put("message", e.getMessage());
                respJSON.put("errorCode", err);
            } catch (JSONException ex) {
            }
        } finally {
            // dbUtil stays null only if the request failed before the adapter was reached, so
            // freeConn is skipped then.
            if (dbUtil != null) {
                dbUtil.freeConn(conn);
            }
        }
        return respJSON.toString();
    }

    // Errors are logged and passed on to the caller.
    private void loadUsers(OZConnection conn, String sql, String sql1, String groupID, JSONArray arr) throws Exception {
        // sql is the user query and sql1 is the group query. Rows are appended after arr's
        // existing entries, so one array can collect rows from several calls.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            // If the group is not found, Integer.MIN_VALUE is bound as p_id in the user query.
            int groupId = queryGroupId(conn, sql1, groupID);
            pstmt = conn.prepareStatement(sql);
            log.debug(sql);
            pstmt.setInt(1, groupId);
            rset = pstmt.executeQuery();
            JSONObject user = null;
            int itemGroupId;
            int permGroupId;
            while (rset.next()) {
                user = new JSONObject();
                // itemGroupId comes from the user row's "id" column and permGroupId from the
                // group's u_id. When they are equal, the user is flagged as group admin below.
                itemGroupId = rset.getInt("id");
                permGroupId = rset.getInt("gu_id");
                String userName = rset.getString("name");
                // Both "id" and "name" come from the name column, and "pwd" is always sent empty.
                user.put("id", userName);
                user.put("pwd", "");
                user.put("name", rset.getString("name"));
                user.put("desc", rset.getString("description") != null ? rset.getString("description") : "");
                user.put("gID", rset.getString("gpath"));
                user.put("gName", rset.getString("gname"));
                // A null last_login_time or update_time throws here, which ends the loop and
                // fails the whole request.
                user.put("lastLoginTime", rset.getTimestamp("last_login_time").getTime());
                user.put("loginEnabled", rset.getInt("login_enabled") == 1);
                user.put("loginIP", rset.getString("login_ip"));
                user.put("sessionID", rset.getString("user_session"));
                user.put("updateUserTime", rset.getTimestamp("update_time").getTime());
                user.put("allowip", rset.getString("allow_ip") != null ? rset.getString("allow_ip") : "");
                // "perm" is always 0 and "isItem" is always true for these rows.
                user.put("perm", 0);
                int isUserAdmin = rset.getInt("admin_id");
                // Only an admin_id of exactly 1048576 sets isUserAdmin.
                user.put("isUserAdmin", isUserAdmin == 1048576);
                user.put("isItem", true);
                if (itemGroupId == permGroupId) {
                    user.put("isUserGroupAdmin", true);
                } else {
                    user.put("isUserGroupAdmin", false);
                }
                arr.put(arr.length(), user);
            }
        } catch (Exception e) {
            // Errors are logged and passed on, so getUserList answers with status 500 instead of
            // a partial or empty user list.
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // Close failures are swallowed so they cannot replace an exception that is already
            // being thrown.
            if (rset != null) {
                try {
                    rset.close();
                    rset = null;
                } catch (Exception e) {
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                }
            }
        }
    }

    // Returns Integer.MIN_VALUE when no row is found or the query fails.
    private int queryGroupId(OZConnection conn, String sql, String groupID) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        // This stays the result when the query returns no row or fails.
        int groupId = Integer.MIN_VALUE;
        try {
            pstmt = conn.prepareStatement(sql);
            log.debug(sql);
            pstmt.setString(1, groupID);
            rset = pstmt.executeQuery();
            // Only the first row is read; if several groups share a full_path, the first one
            // returned wins.
            if (rset.next()) {
                groupId = rset.getInt(1);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller continues with
            // Integer.MIN_VALUE.
            log.error(e.getMessage(), e);
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                    rset = null;
                } catch (Exception e) {
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                    pstmt = null;
                } catch (Exception e) {
                }
            }
        }
        return groupId;
    }
}
