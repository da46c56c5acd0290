/*
 * Answers a GET request with the groups under the group named by the "gID" parameter, optionally
 * recursive, as JSON. Group details come from the repository group adapter. Each group's user
 * count comes from direct SQL over a connection borrowed from the RDB adapter: queryGroupId turns
 * the group id string into a numeric id through full_path, and collectChildren lists the users
 * whose p_id matches it. The connection is taken once, shared by every per-group query, and
 * returned in the finally block.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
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
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.StringUtil;

public class List extends BaseRestfulService
{
  private static final OZLog log = OZLogManager
      .getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".List");
  
  @Override
  public void call(OZHttpServletRequest req, OZHttpServletResponse resp)
  {
    if (req.getMethod().equals("GET"))
    {
      sendAsJson(resp, getGroupList(req));
    }
  }
  







  public String getGroupList(OZHttpServletRequest req)
  {
    // gID is required; isRecursive is passed false as the default.
    String pgID = getParameter(req, "gID");
    String strIsRecursive = getParameter(req, "isRecursive");
    boolean isRecursive = StringUtil.parseBooleanOrDefault(strIsRecursive, false);
    
    JSONObject json = new JSONObject();
    
    OZConnection conn = null;
    OZRDBUtil rdbUtil = null;
    try
    {
      if (StringUtil.isEmpty(pgID)) {
        throw new WebConsoleException(1010317, "empty value not allowed as an variable: " + "gID");
      }
      
      OZRepositoryAdapterManager factory = OZRepositoryAdapterFactory.getInstance();
      IOZRepository repository = factory.getOZRepository();
      // The cast requires the configured repository to be the RDB adapter; any other type throws
      // and yields status 500.
      rdbUtil = ((OZRDBRepositoryAdapter)repository).db;
      conn = rdbUtil.getConn();
      
      String g_table = rdbUtil.getTableName("oz_group");
      String u_table = rdbUtil.getTableName("oz_user");
      
      // The user query matches oz_user.p_id against the bound id and uses "distinct", so each user
      // row is counted once even though two tables are joined. GROUP_CHECK_SQL looks a group up by
      // its full path.
      String USER_CNT_SQL = "select distinct oz_user.* from " + u_table + ", " + g_table + "  where oz_user.p_id = ? and oz_group.id = oz_user.p_id";
      String GROUP_CHECK_SQL = "select id, p_id from " + g_table + " where full_path = ?";
      
      OZRepositoryGroup adapter = (OZRepositoryGroup)repository.getRepositoryGroup();
      IOZGroupInfoList groupList = adapter.getGroupInfoListInGroup(this.sID, pgID, isRecursive);
      IOZGroupInfo[] infos = groupList.getGroupInfos();
      
      JSONArray ins = new JSONArray();
      for (int i = 0; i < infos.length; i++) {
        JSONObject temp = new JSONObject();
        IOZGroupInfo in = infos[i];
        
        temp.put("id", in.getGroupID());
        temp.put("name", in.getGroupName());
        temp.put("pID", in.getParentGroupID());
        temp.put("desc", in.getDesc());
        temp.put("time", in.getUpdateTime());
        // Administrators are written as numbered pairs gAID1/gAName1, gAID2/gAName2, and so on, in
        // HashMap iteration order, which is not fixed; gASize tells the client how many pairs
        // there are.
        temp.put("gASize", Integer.valueOf(in.getGroupAdminList().size()));
        
        int k = 1;
        HashMap list = in.getGroupAdminList();
        Iterator listIter = list.keySet().iterator();
        while (listIter.hasNext()) {
          String gAID = (String)listIter.next();
          String gAName = (String)list.get(gAID);
          temp.put("gAID" + k, gAID);
          temp.put("gAName" + k, gAName);
          k++;
        }
        temp.put("perm", in.getPerm());
        
        JSONArray userArray = new JSONArray();
        // The group id string is used as the full_path lookup key, and the collected user array is
        // used only for its length.
        collectChildren(conn, USER_CNT_SQL, GROUP_CHECK_SQL, in.getGroupID(), userArray);
        
        temp.put("cCount", Integer.valueOf(userArray.length()));
        temp.put("isContainer", Boolean.valueOf(true));
        ins.put(i, temp);
      }
      
      json.put("result", ins);
      json.put("status", Integer.valueOf(200));
      json.put("message", "");
      json.put("errorCode", Integer.valueOf(0));
    }
    catch (Exception ex) {
      log.error(ex);
      Hashtable ht = new Hashtable();
      int code = getErrorCode(ex, ht, 1010101);
      try {
        json.put("status", Integer.valueOf(500));
        json.put("message", ex.getMessage());
        json.put("errorCode", Integer.valueOf(code));
      } catch (JSONException e) {}
    } finally {
      // rdbUtil is still null if the failure happened before the adapter lookup, and then there is
      // no connection to free.
      if (rdbUtil != null) {
        rdbUtil.freeConn(conn);
      }
    }
    return json.toString();
  }
  
  /**
   * Appends one {"id": user name} object per matching user to userArray. Errors are logged and
   * swallowed, so a failed query leaves the array short and the count low instead of failing the
   * request.
   */
  private void collectChildren(OZConnection conn, String sql, String cSql, String gID, JSONArray userArray)
      throws Exception
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      int index = 1;
      // queryGroupId returns Integer.MIN_VALUE when the path is not found, and that value is bound
      // as the p_id unchanged.
      int grID = queryGroupId(conn, cSql, gID);
  
      stmt = conn.prepareStatement(sql);
      log.debug(sql);
      
      stmt.setInt(index++, grID);
      rs = stmt.executeQuery();
      
      while (rs.next()) {
        JSONObject temp = new JSONObject();
        temp.put("id", rs.getString("name"));
        userArray.put(userArray.length(), temp);
      }
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    } finally {
      if (rs != null)
        try {
          rs.close();
          rs = null;
        }
        catch (Exception localException1) {}
      if (stmt != null) {
        try {
          stmt.close();
          stmt = null;
        }
        catch (Exception localException2) {}
      }
    }
  }
  
  /**
   * Returns the first column of the first row whose full_path matches, or Integer.MIN_VALUE when
   * there is no row or the query fails. The finally block closes the result set and statement on
   * every path, including the early return.
   */
  private int queryGroupId(OZConnection conn, String sql, String fullPath) throws Exception {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int id = Integer.MIN_VALUE;
    try {
      stmt = conn.prepareStatement(sql);
      log.debug(sql);
      
      stmt.setString(1, fullPath);
      rs = stmt.executeQuery();
      if (rs.next()) {
        id = rs.getInt(1);
      } else {
        return id;
      }
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    } finally {
      if (rs != null)
        try {
          rs.close();
          rs = null;
        }
        catch (Exception localException1) {}
      if (stmt != null) {
        try {
          stmt.close();
          stmt = null;
        }
        catch (Exception localException2) {}
      }
    }
    return id;
  }
}
