/*
 * Serves repository categories over a REST endpoint. call sends GET, POST, PUT and DELETE to
 * getCategory, createCategory, modifyCategory and deleteCategory, and each returns a JSON string
 * that sendAsJson writes back. Every handler gets the category store through
 * OZRepositoryAdapterFactory and acts with the inherited sID. Each handler turns any exception
 * into status 500, with a numeric errorCode chosen from message fragments. POST and DELETE take a
 * body whose req array holds one object per category, and answer with a result array in the same
 * order. createCategory also copies the parent's user and group permissions onto each new
 * category.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.StringUtil;

/**
 * 저장소 카테고리 조회/생성/수정/삭제
 * (POST, DELETE 사용하면 JSONArray 사용(필드명: req))
 */
public class Category extends BaseRestfulService{
	
	/**
	 * The logger name is the framework log version prefix joined with ".Category"; every handler
	 * logs its caught exception here before turning it into JSON.
	 */
	private static final OZLog log = OZLogManager.getLogger( OZSERVERFRAMEWORKVER.getLogVer() + ".Category" );
	
	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		// Methods are compared case-sensitively with equals; any other method falls through and
		// nothing is written to res.
		if(req.getMethod().equals("GET")){
			sendAsJson(res, getCategory(req));
			return;
		} else if(req.getMethod().equals("POST")){
			sendAsJson(res, createCategory(req));
			return;
		} else if(req.getMethod().equals("PUT")){
			sendAsJson(res, modifyCategory(req));
			return;
		} else if(req.getMethod().equals("DELETE")){
			sendAsJson(res, deleteCategory(req));
			return;
		}
	}
	
	/**
	 * 카테고리 정보 리턴
	 * @param req GET 요청
	 * @return JSON 결과
	 */
	public String getCategory(OZHttpServletRequest req){
		// GET reads cID from the request parameters, while the other verbs read their input from
		// the JSON body.
		String id = getParameter(req, "cID");
		JSONObject response = new JSONObject();
		try {
			if( StringUtil.isEmpty(id)) {
				// An empty cID is raised as a WebConsoleException so it is reported through the
				// same catch block as repository failures.
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
			}
			OZRepositoryAdapterManager factory = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryCategory category = factory.getOZRepository().getRepositoryCategory();
			IOZCategoryInfo info = category.getCategoryInfo(sID, id);
			
			response.put("id",info.getCategoryID());
			response.put("name",info.getCategoryName());
			response.put("pID",info.getParentCategoryID());
			// A null comment becomes an empty string, so the field carries a string rather than
			// null.
			response.put("comment",info.getComment() == null ? "" : info.getComment());
			response.put("time", info.getUpdateTime());
			response.put("uID", info.getCreateUserID());
			response.put("uName", info.getCreateUserName());
			response.put("perm", info.getPerm());
			// isContainer is fixed to true because every record here comes from getCategoryInfo.
			response.put("isContainer", true);
			
			//성공
			response.put("status", 200);
			response.put("errorCode", 0);
			response.put("message", "");
		} catch (Exception e) {
			log.error(e);
			// errorMap pairs message fragments with error codes; getErrorCode receives it and the
			// fallback 1020101, and its result becomes the errorCode sent with status 500.
			Hashtable<String, Integer> errorMap = new Hashtable<String, Integer>();
			errorMap.put("a category", 1020311);
			int error = getErrorCode(e, errorMap, 1020101);
			// Putting into response can itself throw JSONException, so the failure fields are set
			// in their own try; if that fails, the response keeps whatever fields were already
			// put.
			try {
				//실패
				response.put("status", 500);
				response.put("errorCode", error);
				response.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		}
		return response.toString();
	}
	
	/**
	 * 카테고리 생성
	 * @param req POST 요청
	 * @return JSON 결과
	 */
	public String createCategory(OZHttpServletRequest req){
		// The caller's address is passed as ip to each repository call and each permission grant.
		String ip = req.getRemoteAddr();
		// comment is a request parameter shared by every entry in the batch; a missing or empty
		// value becomes "".
		String comment = getParameter(req, "comment");
		if( StringUtil.isEmpty(comment)) {
			comment = "";
		}
		String body = getBody(req);
		JSONObject response = new JSONObject();
		try {
			// A body that is not valid JSON, or that lacks the req array, throws here and fails
			// the whole request with status 500 instead of failing one entry.
			JSONObject jobj = new JSONObject(body);
			OZRepositoryAdapterManager factory = OZRepositoryAdapterFactory.getInstance();
			// storage is read once; the value NONE later skips copying the parent's permissions.
			String storage = factory.getRepositoryType();
			IOZRepositoryCategory category = factory.getOZRepository().getRepositoryCategory();
			validParameter(jobj.getJSONArray("req"), new String[] { "cName", "pcID" });
			JSONArray reqArr = jobj.getJSONArray("req");
			// These parallel arrays are indexed by request position, and entry i's answer goes
			// into respList at index i, so the result keeps request order even when an entry is
			// skipped.
			String[] cName = new String[reqArr.length()];
			String[] pcID = new String[reqArr .length()];
			int[] errCode = new int[cName.length];
			String[] errString = new String[cName.length];
			String[] id = new String[cName.length];
			JSONArray respList = new JSONArray();
			for (int i = 0; i < reqArr.length(); i++) {
				JSONObject AObj = reqArr.getJSONObject(i);
				cName[i] = AObj.getString("cName");
				pcID[i] = AObj.getString("pcID");
				// Each per-entry problem is written as an error object at index i and the loop
				// continues, so one bad entry does not stop the others; these entries carry
				// errorCode 500 rather than a 1020xxx code.
				if( StringUtil.isEmpty(cName[i])) {
					JSONObject error = new JSONObject();
					error.put("id", cName[i]);
					error.put("errorCode", 500);
					error.put("errorMsg", "empty value not allowed as an variable: cName");
					respList.put(i, error);
					continue;
				}
				if( StringUtil.isEmpty(pcID[i])) {
					JSONObject error = new JSONObject();
					error.put("id", pcID[i]);
					error.put("errorCode", 500);
					error.put("errorMsg", "empty value not allowed as an variable: pID");
					respList.put(i, error);
					continue;
				}
				// The message of validateName's exception becomes the entry's errorMsg, while the
				// entry's errorCode is still 500.
				try {
					StringUtil.validateName(cName[i], "can't create category", "category", 1020312, 1020313, 1020314);
				} catch ( Exception e1 ) {
					JSONObject error = new JSONObject();
					error.put("id", cName[i]);
					error.put("errorCode", 500);
					error.put("errorMsg", e1.getMessage());
					respList.put(i, error);
					continue;
				}
				// The byte length uses the platform default charset, so a non-ASCII character can
				// count as several bytes. For example, pcID "p1" plus "/" plus a 253-byte name
				// gives 256 bytes and is rejected, while a 252-byte name gives 255 and passes.
				if( (pcID[i] + "/" + cName[i]).getBytes().length > 255 ){
					JSONObject error = new JSONObject();
					error.put("id", cName[i]);
					error.put("errorCode", 500);
					error.put("errorMsg", "Full path(Parent Category Name + Category Name) is too long.");
					respList.put(i, error);
					continue;
				}
				
				// Called once per entry with one-element arrays; the answer for the entry is their
				// element 0. An existing category is not deleted first (deleteOld false).
				int[] oneCode = new int[1];
				String[] oneError = new String[1];
				id[i] = ((OZRepositoryCategory) category).createCategory(sID, new String[]{cName[i]}, new String[]{pcID[i]}, comment, oneCode, oneError, ip, false)[0];
				errCode[i] = oneCode[0];
				errString[i] = oneError[0];
				// A nonzero code from the repository is replaced by one resolved from its stripped
				// message, with 1020301 as the fallback; zero is kept as success.
				if(errCode[i] != 0) {
					errCode[i] = resolveErrorCode(StringUtil.stripComment(errString[i]), 1020301);
				}
				JSONObject resp = new JSONObject();
				resp.put("id", id[i]);
				resp.put("errorCode", errCode[i]);
				resp.put("errorMsg", StringUtil.stripComment(errString[i]));
				if( storage.equalsIgnoreCase("NONE")) {
					//do nothing
				} else {
					// 상위 카테고리의 사용자/그룹 권한을 새 카테고리에 부여
					RepositoryAuthQuery user_auth = (RepositoryAuthQuery) factory.getOZRepositoryAuthUserCategory();
					// The users holding rights on the parent pcID are fetched, and each is granted
					// its perm on the new id[i]. This step does not check errCode[i], so it runs
					// for every entry that got this far.
					IOZUserInfoList uil = user_auth.getItemUserInfoList(sID, pcID[i], 1, true);
					if(uil.getSize() > 0) {
						IOZUserInfo[] uis = uil.getUserInfos();
						for (IOZUserInfo userInfo : uis) {
							try {
								// perm is overwritten by each grant, so it ends up holding the
								// outcome of the last user or group grant, or the stripped message
								// if that grant threw.
								resp.put("perm", user_auth.grantCategoryAuth(sID, userInfo.getUserID(), id[i], userInfo.getPerm(), ip, true));
							} catch (Exception e) {
								resp.put("perm", StringUtil.stripComment(e.getMessage()));
							}
						}
					}
					RepositoryAuthQuery group_auth = (RepositoryAuthQuery) factory.getOZRepositoryAuthGroupCategory();
					IOZGroupInfoList gil = group_auth.getItemGroupInfoList(sID, pcID[i], 1, true);
					if(gil.getSize() > 0) {
						IOZGroupInfo[] gis = gil.getGroupInfos();
						for (IOZGroupInfo groupInfo : gis) {
							try {
								// A failed group grant is recorded in perm and does not stop the
								// remaining grants or entries.
								resp.put("perm", group_auth.grantItemAuth(sID, id[i], groupInfo.getGroupID(), groupInfo.getPerm(), ip, true));
							} catch (Exception e) {
								resp.put("perm", StringUtil.stripComment(e.getMessage()));
							}
						}
					}
				}
				respList.put(i, resp);
			}

			// Status stays 200 once the batch is processed, even if every entry failed; the
			// per-entry outcomes appear only in result.
			response.put("result", respList);
			// 성공
			response.put("status", 200);
			response.put("errorCode", 0);
			response.put("message", "");
		} catch (Exception e) {
			log.error(e);
			// These fragments, with the fallback 1020301, apply only to failures that escape the
			// loop, such as a malformed body.
			Hashtable<String, Integer> errorMap = new Hashtable<String, Integer>();
			errorMap.put("Category Name is null.", 1020313);
			errorMap.put("WRITE permission", 1020310);
			errorMap.put("characters are reserved character", 1020314);
			errorMap.put("already exists", 1020302);
			int error = getErrorCode(e, errorMap, 1020301);
			try {
				// 실패
				response.put("status", 500);
				response.put("errorCode", error);
				response.put("message", e.getMessage());
			} catch (JSONException e1) {
				// 비정상
			}
		}
		return response.toString();
	}
	
	/**
	 * 카테고리 속성 수정
	 * @param req PUT 요청
	 * @return JSON 결과
	 */
	public String modifyCategory(OZHttpServletRequest req) {
		String ip = req.getRemoteAddr();
		String body = getBody(req);
		JSONObject response = new JSONObject();
		try {
			JSONObject jobj = new JSONObject(body);
			// All three keys are given to validParameterEx before any value is read.
			validParameterEx(jobj, new String[] { "cID", "newCName", "comment"});
			String id = jobj.getString("cID");
			String name = jobj.getString("newCName");
			String comment = jobj.getString("comment");
			if( StringUtil.isEmpty(id)) {
				throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
			}
			if( StringUtil.isEmpty(name)) {
				throw new WebConsoleException(1020313, "empty value not allowed as an variable: newCName");
			}
			StringUtil.validateName(name, "can't update category", "category", 1020312, 1020313, 1020314);
			// This is the same 255-byte limit as createCategory, but measured on the category's
			// own id plus the new name.
			if( (id + "/" + name).getBytes().length > 255 ){
				throw new WebConsoleException(1020313, "Category Name is too long.");
			}
			OZRepositoryAdapterManager factory = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryCategory category = factory.getOZRepository().getRepositoryCategory();
			// id is replaced by the value modifyCategoryName returns, and that value is what the
			// client receives.
			id = ((OZRepositoryCategory) category).modifyCategoryName(sID, id, name, comment, ip);
			response.put("id",id);
			// 성공
			response.put("status", 200);
			response.put("errorCode", 0);
			response.put("message", "");
		} catch (Exception e) {
			log.error(e);
			Hashtable<String, Integer> errorMap = new Hashtable<String, Integer>();
			errorMap.put("can not contain", 1020314);
			errorMap.put("WRITE permission", 1020310);
			errorMap.put("Illegal operation:", 1020311);
			errorMap.put("not found", 1020311);
			errorMap.put("already exists", 1020302);
			int error = getErrorCode(e, errorMap, 1020303);
			try {
				// 실패
				response.put("status", 500);
				response.put("errorCode", error);
				response.put("message", e.getMessage());
			} catch (JSONException e1) {
				// 비정상
			}
		}
		return response.toString();
	}
	
	/**
	 * 카테고리 삭제
	 * @param req DELETE 요청
	 * @return JSON 결과
	 */	
	public String deleteCategory(OZHttpServletRequest req) {
		String ip = req.getRemoteAddr();
		// As in createCategory, one comment parameter is shared by all deletions in the batch.
		String comment = getParameter(req, "comment");
		if( StringUtil.isEmpty(comment)) {
			comment = "";
		}
		String body = getBody(req);
		JSONObject response = new JSONObject();
		try {
			JSONObject jobj = new JSONObject(body);
			OZRepositoryAdapterManager factory = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryCategory category = factory.getOZRepository().getRepositoryCategory();
			validParameter(jobj.getJSONArray("req"), new String[] { "cID", "isDestroy" });
			JSONArray reqArr = jobj.getJSONArray("req");
			// cID and isDestroy are collected into parallel arrays so the repository deletes the
			// whole batch in a single call.
			String[] CIDS = new String[reqArr.length()];
			boolean[] isDestroy = new boolean[reqArr.length()];
			int[] errCodes = new int[CIDS.length];
			String[] errMsgs = new String[CIDS.length];
			for (int i = 0; i < reqArr.length(); i++) {
				JSONObject AObj = reqArr.getJSONObject(i);
				CIDS[i] = AObj.getString("cID");
				isDestroy[i] = AObj.getBoolean("isDestroy");
				// Unlike createCategory, an empty cID here aborts the whole batch with status 500
				// before anything is deleted.
				if( StringUtil.isEmpty(CIDS[i])) {
					throw new WebConsoleException(1020312, "empty value not allowed as an variable: cID");
				}
			}
			// errCodes and errMsgs are sized to the batch and passed in; after the call they are
			// read by index alongside result[i].
			boolean[] result = ((OZRepositoryCategory) category).deleteCategory(sID, CIDS, isDestroy, comment, errCodes, errMsgs, ip);
			JSONArray respList = new JSONArray();
			for (int i = 0; i < CIDS.length; i++) {
				if(errCodes[i] != 0 ) {
					// Nonzero codes are re-mapped from their message with the fallback 1020305;
					// zero stays 0.
					errCodes[i] = resolveErrorCode(StringUtil.stripComment(errMsgs[i]), 1020305);
				}
				JSONObject resp = new JSONObject();
				resp.put("isResult", result[i]);
				resp.put("errorCode", errCodes[i]);
				resp.put("errorMsg", StringUtil.stripComment(errMsgs[i]));
				respList.put(i, resp);
			}
			response.put("result", respList);
			// 성공
			response.put("status", 200);
			response.put("errorCode", 0);
			response.put("message", "");
		} catch (Exception e) {
			log.error(e);
			Hashtable<String, Integer> errorMap = new Hashtable<String, Integer>();
			errorMap.put("WRITE permission", 1020310);
			errorMap.put("Can not find", 1020311);
			errorMap.put("Can't delete Category", 1020311);
			int error = getErrorCode(e, errorMap, 1020305);
			try {
				// 실패
				response.put("status", 500);
				response.put("errorCode", error);
				response.put("message", e.getMessage());
			} catch (JSONException e1) {
				// 비 정상
			}
		}
		return response.toString();
	}
	
	/**
	 * 에러 정보를 매칭 시켜 errorcode를 리턴해 준다.
	 * @param message 원본 에러 메시지
	 * @param errorCode 일치하는 메시지가 없을 때의 기본 에러 코드
	 * @return 에러 코드
	 */
	private int resolveErrorCode(String message, int errorCode) {
		// The checks are case-sensitive, run in order, and the first fragment found wins, so a
		// message holding both "WRITE permission" and "already exists" gives 1020310. For example,
		// "Category already exists" gives 1020302, "locked by another process" gives 1020316, and
		// text matching nothing keeps the caller's default, such as 1020301.
		int error = errorCode;
		if ( message.indexOf("WRITE permission") > -1 ) {
			error = 1020310;
		} else if ( message.indexOf("Same category name") > -1 ||
				message.indexOf("name is exists") > -1 ||
				message.indexOf("Can not find") > -1 ||
				message.indexOf("Can't delete Category") > -1 ) {
			error = 1020311;
		} else if ( message.indexOf("already exists") > -1 ) {
			error = 1020302;
		} else if ( message.indexOf("another process") > -1 ) {
			error = 1020316;
		}
		return error;
	}
	
	/**
	 * Parses a fixed sample body with three req entries and prints each cName and pcID, showing
	 * the shape createCategory expects; it touches no repository.
	 */
	public static void main(String[] args) throws Throwable {
		JSONObject jo = new JSONObject("{\"req\": [{\"cName\": \"cname1\",\"pcID\": \"pcid1\"},{\"cName\": \"cname2\",\"pcID\": \"pcid2\"},{\"cName\": \"cname3\",\"pcID\": \"pcid3\"}],\"comment\": \"\"}");
		JSONArray req = jo.getJSONArray("req");
		String[] cName = new String[req.length()];
		String[] pcID = new String[req .length()];
		String id = "";
		String name = "";
		for (int i = 0; i < req.length(); i++) {
			JSONObject AObj = req.getJSONObject(i);
			cName[i] = AObj.getString("cName");
			pcID[i] = AObj.getString("pcID");
		
			System.out.println("cName="+cName[i]+"\t pcid="+pcID[i]);
			
		}
	}
}
