/*
 * On POST, ends a bearer-token session by deleting the token rows kept in an RDB repository. The
 * access token from the Authorization header is looked up in the access token table to find its
 * refresh token. Only when a refresh token is found are the refresh-token row and then the
 * access-token row deleted. Other repository types and an empty token skip the database and still
 * report success. The result set, statements and pooled connection are released in the finally
 * block.
 */
package oz.webconsole.v1.repository.login;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
import oz.webconsole.util.StringUtil;

/**
 * Logout 처리하는 클래스
 * 
 */
public class Logout extends BaseRestfulService {

    // logger
    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Logout");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("POST") ) {
            sendAsJson(response, logOut(request));
            return;
        }
    }
    
    /**
     * Logout 처리하는 메쏘드(토큰타입 기반인 경우)
     * 
     */
	public String logOut(OZHttpServletRequest request) {
		String result = null;
		OZConnection conn = null;
		PreparedStatement ps =  null;
		OZRDBUtil db = null;
		ResultSet rs =  null;
		JSONObject resultObject = new JSONObject();
		try{
			OZRepositoryAdapterManager aMgr = OZRepositoryAdapterFactory.getInstance();
			// RDB 저장소인 경우
			if(aMgr.getRepositoryTypeAsInt()==2){
				// The header is expected as "Bearer <token>"; substring drops that seven-character
				// prefix, so "Bearer abc" gives "abc".
				String header = request.getHeader("Authorization");
				String accessToken = header.substring("Bearer ".length());
				
				if(!StringUtil.isEmpty(accessToken)){
					// This cast relies on the repository type check above; db supplies the table
					// names and the pooled connection that finally hands back.
					db = ((OZRDBRepositoryAdapter)aMgr.getOZRepository()).db; 
					String selectQuery = "select * from " +db.getTableName("oz_access_token")+ " where token_id=?";
					String deleteRefreshtkn = "DELETE FROM " +db.getTableName("oz_refresh_token")+ " where token_id=?";
					String deleteAccesstkn = "DELETE FROM " +db.getTableName("oz_access_token")+ " where token_id=?";
					conn = db.getConn();
					ps = conn.prepareStatement(selectQuery);
					ps.setString(1, accessToken);

					logger.debug(selectQuery);
					
					rs = ps.executeQuery();
					// Starting empty means an access token with no matching row skips both
					// deletes.
					String refreshToken = "";
					if (rs.next()) {
						refreshToken = rs.getString("refresh_token");
					}
					// Each statement is closed and set to null before the next is prepared, so the
					// finally block only closes what is still open.
					rs.close();
					ps.close();
					ps=null;
					if(!StringUtil.isEmpty(refreshToken)){
						// The refresh-token table is keyed by the refresh_token value just read,
						// and the access-token table by the token from the header.
						ps = conn.prepareStatement(deleteRefreshtkn); // delete query 실행
						ps.setString(1, refreshToken);
						logger.debug(deleteRefreshtkn);
						ps.execute();
						ps.close();
						ps=null;
						ps = conn.prepareStatement(deleteAccesstkn); // delete query 실행
						ps.setString(1, accessToken);
						logger.debug(deleteAccesstkn);
						ps.execute();
						ps.close();
						ps=null;
					}
				}
			}
			
			resultObject.put("status", 200);
			resultObject.put("message", "");
			resultObject.put("errorCode", 0);
		}catch(Exception ex){
			logger.error(ex);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", 1000010);
			} catch(JSONException json){
				
			}
		} finally {
			if(rs != null){try{rs.close(); rs=null;}catch(Exception e){}}
			if(ps != null){try{ps.close(); ps=null;}catch(Exception e){}}
			// The connection is returned only when db was obtained, which happens only on the RDB
			// path with a non-empty token.
			if(db != null){db.freeConn(conn);}
		}
		result=resultObject.toString();
		return result;
	}
}
