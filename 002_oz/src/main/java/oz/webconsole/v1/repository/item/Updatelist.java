/*
 * Lists items checked in since a number of days ago, newest first, read directly from the
 * repository's database tables. getUpdatelist turns sDate into a cutoff through getDate and
 * queries the item and item-history tables joined on id. It returns full path, check-in time and
 * user for each row. For repository types below 2 no query runs, and an empty result with status
 * 200 is returned. call answers GET only.
 */
package oz.webconsole.v1.repository.item;

import com.ralreto.log4oz.OZLog;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class Updatelist extends BaseRestfulService {
	private final static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Updatelist");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {

		String cmd = req.getMethod();
		if (cmd.equals("GET")) {
			sendAsJson(res, getUpdatelist(req));
		}
	}
	
    public String getUpdatelist(OZHttpServletRequest req) {
    	int searchDate = 0;
    	try	{
    		// A missing or non-numeric sDate leaves searchDate at 0, so the cutoff is the current
    		// day.
    		searchDate = Integer.parseInt(getParameter(req, "sDate"));
    	}catch(Exception e){}
    	// sDate is negated so a positive value looks back: sDate=7 gives cal.add(DATE, -7), seven
    	// days before now.
    	java.util.Date uDate = this.getDate(-searchDate);
    	// The cutoff is bound below with setDate as an SQL DATE parameter.
    	java.sql.Date date = new java.sql.Date(uDate.getTime());
		
		JSONObject jsonObject = new JSONObject();
		
        OZConnection con = null;
        PreparedStatement prep = null;
        OZRDBUtil db = null;
        ResultSet rs = null;
        JSONArray jsonList = new JSONArray();

        try {
        	OZRepositoryAdapterManager repositoryAdapterMgr = OZRepositoryAdapterFactory.getInstance();
        	// only RDB-based repositories have the item history tables
        	if(repositoryAdapterMgr.getRepositoryTypeAsInt() >= 2)
        	{ 
            	// Uses the RDB adapter's db helper for table names and connections; the cast holds
            	// only for the repository types let through by the check above.
            	db = ((OZRDBRepositoryAdapter) repositoryAdapterMgr.getOZRepository()).db;
            	// Table names are resolved through getTableName rather than hard-coded; DISTINCT
            	// collapses identical path, id, time and user combinations that the join would
            	// repeat.
            	String sqlStrQ = "SELECT distinct P1.full_path, P1.id,P2.chkin_time,P2.chkin_user_name FROM "
            			+ db.getTableName("oz_item") + " P1, "
            			+ db.getTableName("oz_item_history_ex") + " P2 WHERE P1.id=P2.id AND P2.chkin_time >= ? "
            			+ " ORDER BY P2.chkin_time DESC";
            	con = db.getConn();
            	prep = con.prepareStatement(sqlStrQ);
            	prep.setDate(1, date);
            	log.debug(sqlStrQ);
            	rs = prep.executeQuery();                	
            	while(rs.next()) {
            		JSONObject uObject = new JSONObject();
            		// The id field carries full_path, not the id column.
            		uObject.put("id", rs.getString("full_path"));
            		uObject.put("updateTime", rs.getTimestamp("chkin_time"));
            		uObject.put("uID", rs.getString("chkin_user_name"));
            		// Appending at jsonList.length() keeps indices contiguous from 0.
            		jsonList.put(jsonList.length(),uObject);
            	}
        	}       	
            jsonObject.put("result", jsonList);
            jsonObject.put("status", 200);
            jsonObject.put("message", "");
            jsonObject.put("errorCode", 0);
        } catch(Exception e) {
        	log.error(e);
        	try {
        		jsonObject.put("status", 500);
        		jsonObject.put("message", e.getMessage());
        		jsonObject.put("errorCode", 1020218);
        	} catch (JSONException e1) {
        	}
        } finally {
            // Cleanup runs on success and failure; close errors are swallowed so the connection is
            // still handed back afterwards.
            if(rs != null) {
            	try {
            		rs.close();
            		rs = null;
            	} catch (Exception e) {
            	}
            }
            
            if( prep != null ) {
            	try {
            		prep.close();
            		prep = null;
            	} catch (Exception e) {
            	}
            }
            
            // The connection goes back through the same db helper that issued it; when db stayed
            // null, no connection was taken.
            if(db != null){
            	db.freeConn(con);
            }
        }

        return jsonObject.toString();
    }
    
    /**
     * Returns the current time shifted by the given number of days in the default time zone;
     * negative values move backwards, with month and year boundaries handled by Calendar.
     */
    public java.util.Date getDate(int searchDate){
    	java.util.Calendar cal = java.util.Calendar.getInstance();
    	cal.add(java.util.Calendar.DATE, searchDate);
    	return cal.getTime();
    }
}
