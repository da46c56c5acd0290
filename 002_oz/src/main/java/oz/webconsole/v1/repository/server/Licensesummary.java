/*
 * On GET, reports license and runtime status. The response holds the repository type, the number
 * of SVG viewer aliases, an active handler count, the sum of checked-out connections over all
 * pools, and YES/NO flags for e-Form, ServerBind, Submonitor and web service use. Values are read
 * from ResourceManager and the static LicenseHandler flags at call time, with Const labels as
 * keys. Failures give status 500 with error code 1050006.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.ConnectionPoolStatus;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.LicenseHandler;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * 라이센스 상태정보 처리하는 클래스
 * 
 */
public class Licensesummary extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Licensesummary");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("GET") ) {
            sendAsJson(response, getServiceInfo(request));
            return;
        }
    }
    
    /**
     * 현재 사이트의 라이센스 상태를 표시하는 메소드
     * ResourceManager, OZRepositoryAdapterFactory, LicenseHandler 호출
     * 
     */
	public String getServiceInfo(OZHttpServletRequest request) {
		JSONObject resultObject = new JSONObject();
		try{
			ResourceManager resourcemanager =ResourceManager.getInstance();
			String repositoryType = OZRepositoryAdapterFactory.getInstance().getRepositoryType();

			ConnectionPoolStatus[] poolsStatus = resourcemanager.getPoolManager().getPoolStatusList();
			int checkedoutSum = 0;
			// Sums checked-out connections over every pool: pools with 3 and 2 give 5, and an
			// empty list gives 0.
			for(ConnectionPoolStatus stat : poolsStatus){
				checkedoutSum +=stat.getCheckedOutConnectionCount(); 
			}

			
			resultObject.put(Const.RepositoryType, repositoryType);
			// Only the number of aliases is reported, not their names.
			resultObject.put(Const.HTML5SVG, resourcemanager.getSVGViewerManager().getAliasList().length);
			// One is added to the monitor's active handler count before reporting, so a count of 4
			// is sent as 5.
			resultObject.put(Const.ActiveHandlerCounter, resourcemanager.getMonitor().getActiveHandlerCount()+1);
			resultObject.put(Const.DBCheckoutTotalCount, checkedoutSum);
			// Each static flag is sent as the string "YES" or "NO" rather than as a JSON boolean.
			resultObject.put(Const.Usee_Form, LicenseHandler.isEform ? Const.YES : Const.NO);
			resultObject.put(Const.UseServerBind, LicenseHandler.isServerBind ? Const.YES : Const.NO);
			resultObject.put(Const.UseSubmonitor, LicenseHandler.isSubMonitor ? Const.YES : Const.NO);
			resultObject.put(Const.Usewebservice, LicenseHandler.isWebService ? Const.YES : Const.NO);
			resultObject.put("status", 200);
			resultObject.put("message", "");
			resultObject.put("errorCode", 0);
		} catch(Exception ex) {
			logger.error(ex);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", 1050006);
			} catch(JSONException json){
				
			}
		}
		return resultObject.toString();
	}
}
