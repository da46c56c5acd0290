/*
 * Reports repository record counts for the web console as JSON on a GET. getStatus takes one
 * connection from the relational repository and runs four count queries in turn, over the group,
 * user, category and item tables. Each count is stored under its own key. For repository types
 * below 2 no counts are queried, and the reply carries only the status fields. Every statement and
 * result set has its own variable, so the finally block can close all of them and free the
 * connection whichever step failed.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Status extends BaseRestfulService {

    /** Logger */
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Status");

    @Override
    public void call(final OZHttpServletRequest request, final OZHttpServletResponse response) {
        String method = request.getMethod();

        // Only GET is answered; other methods get no body from this method.
        if (method.equals("GET")) {
            String result = getStatus(request);

            sendAsJson(response, result);
        }
    }

    /**
     * If an exception is thrown after some counts were stored, the reply becomes status 500, but
     * the counts already put remain in the same object.
     */
    public String getStatus(final OZHttpServletRequest request) {
        JSONObject result = new JSONObject();

        PreparedStatement groupStmt = null;
        PreparedStatement userStmt = null;
        PreparedStatement categoryStmt = null;
        PreparedStatement itemStmt = null;
        OZConnection conn = null;
        OZRDBUtil rdbUtil = null;
        ResultSet groupRs = null;
        ResultSet userRs = null;
        ResultSet categoryRs = null;
        ResultSet itemRs = null;

        try {
            OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();

            // Types 2 and above are treated as relational, as the cast requires; a type below 2
            // goes straight to the success fields.
            if (repositoryAdapterMgr.getRepositoryTypeAsInt() >= 2) {
                rdbUtil = ((OZRDBRepositoryAdapter) repositoryAdapterMgr.getOZRepository()).db;

                // Rows with id 0 are left out of the group and category counts, and rows with id
                // -1 out of the user count; items are counted with no filter.
                String getGroupCount = "select count(*) from " + rdbUtil.getTableName("oz_group") + " where id != 0";
                String getUserCount = "select count(*) from " + rdbUtil.getTableName("oz_user") + " where id != -1";
                String getCategoryCount =
                                "select count(*) from " + rdbUtil.getTableName("oz_category") + " where id != 0";
                String getItemCount = "select count(*) from " + rdbUtil.getTableName("oz_item");

                // One connection serves all four queries, each with its own statement, so none is
                // closed before the finally block.
                conn = rdbUtil.getConn();

                groupStmt = conn.prepareStatement(getGroupCount);
                groupRs = groupStmt.executeQuery();
                // count(*) normally returns one row; the else branch stores 0 if no row comes
                // back.
                if (groupRs.next()) {
                    result.put("group", groupRs.getInt(1));
                } else {
                    result.put("group", 0);
                }

                userStmt = conn.prepareStatement(getUserCount);
                userRs = userStmt.executeQuery();
                if (userRs.next()) {
                    result.put("user", userRs.getInt(1));
                } else {
                    result.put("user", 0);
                }

                categoryStmt = conn.prepareStatement(getCategoryCount);
                categoryRs = categoryStmt.executeQuery();
                if (categoryRs.next()) {
                    result.put("category", categoryRs.getInt(1));
                } else {
                    result.put("category", 0);
                }

                itemStmt = conn.prepareStatement(getItemCount);
                itemRs = itemStmt.executeQuery();
                if (itemRs.next()) {
                    result.put("item", itemRs.getInt(1));
                } else {
                    result.put("item", 0);
                }
            }

            result.put("status", 200);
            result.put("errorCode", 0);
            result.put("message", "");
        } catch (Exception e) {
            logger.error(e);

            try {
                Hashtable<Integer, String> errTable = new Hashtable<Integer, String>();
                // getErrorCode derives the reply code from the exception, given an empty table and
                // 1050003.
                int errCode = getErrorCode(e, errTable, 1050003);

                result.put("status", 500);
                result.put("errorCode", errCode);
                result.put("message", e.getMessage());
            } catch (JSONException e1) {

            }
        } finally {
            // Result sets are closed before their statements. Each close failure is swallowed, so
            // the remaining resources and the connection are still released.
            if (groupRs != null) {
                try {
                    groupRs.close();
                    groupRs = null;
                } catch (Exception e) {
                }
            }

            if (userRs != null) {
                try {
                    userRs.close();
                    userRs = null;
                } catch (Exception e) {
                }
            }

            if (categoryRs != null) {
                try {
                    categoryRs.close();
                    categoryRs = null;
                } catch (Exception e) {
                }
            }

            if (itemRs != null) {
                try {
                    itemRs.close();
                    itemRs = null;
                } catch (Exception e) {
                }
            }

            if (groupStmt != null) {
                try {
                    groupStmt.close();
                    groupStmt = null;
                } catch (Exception e) {
                }
            }

            if (userStmt != null) {
                try {
                    userStmt.close();
                    userStmt = null;
                } catch (Exception e) {
                }
            }

            if (categoryStmt != null) {
                try {
                    categoryStmt.close();
                    categoryStmt = null;
                } catch (Exception e) {
                }
            }

            if (itemStmt != null) {
                try {
                    itemStmt.close();
                    itemStmt = null;
                } catch (Exception e) {
                }
            }

            // Set only when the relational branch ran, so freeConn is called only then; conn may
            // still be null if getConn threw.
            if (rdbUtil != null) {
                rdbUtil.freeConn(conn);
            }
        }

        return result.toString();
    }
}
