/*
 * Answers GET with the input parameters of one report item, named by the itemName and categoryName
 * request parameters and read fresh from the repository on every call. For an .ozr item it lists
 * the report's own parameters, then its Fx parameters, then the parameters of each ODI the report
 * references, numbering each set and recording counts and the joined names. For an .odi item it
 * lists that file's parameters along with its category and name. Any other extension yields only
 * an empty InputParameter array, and failures become a status 500 response.
 */
package oz.webconsole.v1.config.scheduler.parameter;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.util.Hashtable;

import oz.dm.Parameter;
import oz.dm.meta.UserParameterLoader;
import oz.dm.meta.UserParameterLoaderFactory;
import oz.framework.log.OZLogManager;
import oz.framework.odm.OdiDocument;
import oz.framework.odm.OdiListReader;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * 보고서의 Parameter List를 JSON 형식으로 리턴한다.
 * 
 *
 */
public class Report extends BaseRestfulService {
	
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".ReportParameter");
	/**
	 * Both must be present; validParameter runs before any repository access.
	 */
	private static final String requiredParams [] = {"itemName", "categoryName"};
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse responder) {
		if(request.getMethod().equals("GET")) {
			sendAsJson(responder,getInfo(request));
		}
	}
	public String getInfo(OZHttpServletRequest request) {
		String itemName = null;
		String categoryName = null;
		JSONObject jObjResult = new JSONObject();

		try {
			validParameter(request,requiredParams);
			OZRepositoryAdapterManager repository = OZRepositoryAdapterFactory.getInstance();
			itemName = getParameter(request, "itemName");
			categoryName = getParameter(request, "categoryName");

			// The extension is the text after the last dot; a name without a dot yields the whole
			// name, which then matches neither branch.
			String fileExt = itemName.substring(itemName.lastIndexOf(".")+1);
			UserParameterLoader loader = UserParameterLoaderFactory.getLoader();
			
			JSONObject jObj = new JSONObject();
			JSONArray jObjArrays = new JSONArray();
			
			String fxArg = "";
			if(fileExt.equalsIgnoreCase("ozr")){
				Parameter[] params = loader.load(fetchHeaderStream(repository.getItem(sID,categoryName + SLASH + itemName,65280),"OZR"));
				JSONObject jObj2;
				
				int ozrCount = 0;
				int odiCount = 0;
				JSONArray jArr = new JSONArray();
				String tmpParam = "";
				// Non-Fx parameters come first, numbered 1, 2 and so on after connectionPrefix;
				// ozrCount ends as their total and is stored as connection.pcount.
				for(int i=0; i<params.length; i++) {
					if(params[i].isFxParameter == false){
						jObj2 = new JSONObject();
						jObj2.put(PARAMETER, connectionPrefix+(++ozrCount));
						jObj2.put(NAME, params[i].name);
						jObj2.put(VALUE, params[i].value);
						jObjArrays.put(jObj2);
					}
				}
				
				/**
				 *  FxParameter삽입
				 * */
				for(int i=0; i<params.length; i++) {
					// All Fx items share one counter, so with item X holding two parameters and
					// item Y holding one, the names end in 1, 2 and then 3.
					if(params[i].isFxParameter == true){
						jObj2 = new JSONObject();
						jObj2.put(PARAMETER, odiPrefix+ params[i].fxItemName + DOT_ARGS + (++odiCount));
						jObj2.put(NAME, params[i].name);
						jObj2.put(VALUE, params[i].value);
						jObjArrays.put(jObj2);
						
						// A new Fx item is detected only by a change from the previous parameter's
						// item name, so a name joins fxArg once per run of consecutive parameters.
						// FXParameter is overwritten each time and ends with the last item's
						// framework URL.
						if(!tmpParam.equalsIgnoreCase(params[i].fxItemName)){
							tmpParam = params[i].fxItemName;
							fxArg = StringUtil.isEmpty(fxArg) ? tmpParam : fxArg + "," + tmpParam;
							
							JSONObject FxObj = new JSONObject();
							FxObj.put(NAME, odiPrefix+ params[i].fxItemName+SUFFIX_FRAMEWORKURL);
							FxObj.put(VALUE, params[i].frameworkURL);
							jObj.put("FXParameter", FxObj);
							
						}
						
					}
				}
				
				// The pcount is stored under the last Fx item's name and equals the total Fx count
				// across all items.
				if(odiCount > 0){
					jObj.put(odiPrefix+ tmpParam+".pcount", odiCount);
				}
				jObj.put("connection.pcount", ozrCount);
				jArr.put(jObj);
				
				OdiListReader odiList = new OdiListReader(categoryName, itemName); 
				// A new item stream is fetched and has its header stripped for the ODI list read.
				OdiDocument[] odiDocs = odiList.read(fetchHeaderStream(repository.getItem(sID,categoryName + SLASH + itemName,65280), "OZR"), false).getDocuments();
				for(int i=0; i<odiDocs.length; i++){
					JSONObject jObject = null;
					String catName = odiDocs[i].getCategory();
					String grpName = odiDocs[i].getGroup();
					
					// An empty category or group falls back to SLASH; the group, not the category,
					// forms the repository path of the ODI.
					if(catName == null || catName.length() == 0){catName = SLASH;}
					if(grpName == null || grpName.length() == 0){grpName = SLASH;}
					
					loader = UserParameterLoaderFactory.getLoader();
					params = loader.load(fetchHeaderStream(repository.getItem(sID,grpName + SLASH + odiDocs[i].getOdiName(),65280), "ODI"));
					int i2 =0;
					
					// The last four characters are dropped, so sales.odi becomes sales; numbering
					// restarts at 1 for each ODI, and its count goes under its own pcount key.
					String fixName = odiDocs[i].getOdiName().substring(0, odiDocs[i].getOdiName().length()-4);
					for(int i1=0; i1<params.length; i1++) {
						jObj2 = new JSONObject();
						jObj2.put(PARAMETER, odiPrefix+fixName + DOT_ARGS + (++i2));
						jObj2.put(NAME, params[i1].name);
						jObj2.put(VALUE, params[i1].value);
						jObjArrays.put(jObj2);
					}
					jObj.put(odiPrefix+fixName+".pcount", i2);

					// Builds a comma-separated list with no leading comma, continuing after any Fx
					// names already added.
					if(StringUtil.isEmpty(fxArg)){
						fxArg = fxArg + fixName;
					}else{
						fxArg = fxArg +","+ fixName;
					}
				}
				
				jObj.put(ODI_ODINAMES, fxArg);
			}else if(fileExt.equalsIgnoreCase("odi")){
				// Entries in this branch carry only name and value, with no PARAMETER key.
				Parameter[] params = loader.load(fetchHeaderStream(repository.getItem(sID,categoryName + SLASH + itemName,65280),"ODI"));
				JSONObject jObj2;
				// j counts the parameters and is written below as the pcount.
				int j = 0;
				for(int i=0; i<params.length; i++) {
					j++;
					jObj2 = new JSONObject();
					jObj2.put(NAME, params[i].name);
					jObj2.put(VALUE, params[i].value);
					jObjArrays.put(jObj2);
				}
				
				// The same four-character strip as above; the group name is written as an empty
				// string.
				String fileName = itemName.substring(0, itemName.length()-4);
				jObj.put("odi_category_name", categoryName);
				jObj.put("odi_group_name", "");
				jObj.put("odi_name", fileName);
				jObj.put(odiPrefix+fileName+".pcount", j);
			}
			
			jObj.put("InputParameter", jObjArrays);
			
			jObjResult.put("result", jObj);
			jObjResult.put("status", 200);
			jObjResult.put("message", "");
			jObjResult.put("errorCode", 0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				int errCode = getErrorCode(e, new Hashtable<String, Object>(), 1040903);
				jObjResult.put("status", 500);
				jObjResult.put("message", e.getMessage());
				jObjResult.put("errorCode", errCode);
			} catch (JSONException te) { }
		}
		return jObjResult.toString();
	}
	
	/**
	 * Strips the common file header of the given type from the stream through OZCommonFileHeader
	 * and returns the stream that FetchHeader gives back.
	 */
	private InputStream fetchHeaderStream(InputStream is, String fileType) throws Exception {
		OZCommonFileHeader header = null;
		try {
			header = new OZCommonFileHeader(fileType);
			return header.FetchHeader(is);
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception that carries only the type and the
			// original message, not the original exception itself.
			throw new Exception("Error occured during file header fatching "+fileType+" :: " + e.getMessage());
		}
	}
}
