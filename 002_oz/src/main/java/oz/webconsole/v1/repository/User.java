/*
 * Serves a REST endpoint for repository user accounts: it reads, creates, modifies or deletes
 * users based on the HTTP method and always answers with a JSON string. Reads use the adapter's
 * user API for repository types 0 and 1, and a direct SQL join of the user and group tables for
 * types 2 and above. Writes parse a JSON body and check lengths and names. They then check that
 * sID passes isCheckAdmin or is a group admin before calling the repository. Every failure is
 * caught and returned as a status 500 object. Its errorCode comes from getErrorCode, given a table
 * of message fragments and a per-method default code.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.IpAddressValidator;
import oz.webconsole.util.StringUtil;

/**
 * RESTful handler whose public methods each build a complete JSON response string, either a
 * success payload or status, errorCode and message fields, and never rethrow.
 */
public class User extends BaseRestfulService {

	/**
	 * Logger name is the framework's log version prefix followed by ".User".
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".User");

	@Override
	public void call(OZHttpServletRequest req, OZHttpServletResponse res) {
		// Methods other than GET, POST, PUT and DELETE fall through, and nothing is sent.
		if (req.getMethod().equals("GET")) {  //사용자 정보
			sendAsJson(res, getUserInfo(req));
		} else if (req.getMethod().equals("POST")) { //사용자 추가
			sendAsJson(res, createUser(req));
		} else if (req.getMethod().equals("PUT")) { //사용자 수정
			sendAsJson(res, modifyUser(req));
		} else if (req.getMethod().equals("DELETE")) {  //사용자 삭제
			sendAsJson(res, deleteUser(req));
		}
	}

	/**
	 * 사용자 정보 조회
	 */
	public String getUserInfo(OZHttpServletRequest req) {
		// uID comes from the request parameters, not the body, because GET carries no JSON body
		// here.
		String uID 				= getParameter(req, "uID");

		OZConnection conn 		= null;
		PreparedStatement pstmt = null;
		OZRDBUtil db 			= null;
		ResultSet rs 			= null;

		JSONObject jo 			= new JSONObject();
		try {
			// An empty uID is rejected before any repository lookup and ends in the catch block
			// below.
			if (StringUtil.isEmpty(uID))  	{
				throw new WebConsoleException("empty value not allowed as an variable: uID");
			}

			OZRepositoryAdapterManager ozRepositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
			//Repository Type이 0, 1 일 때
			if (ozRepositoryAdapterManager.getRepositoryTypeAsInt() < 2) {
				IOZRepositoryUser ozRepositoryUser = ozRepositoryAdapterManager.getOZRepository().getRepositoryUser();
				IOZUserInfo ozUserInfo = ozRepositoryUser.getUserInfo(sID, uID);

				jo.put("id", ozUserInfo.getUserID());
				// pwd is always this same literal in both branches and is never read from the
				// repository.
				jo.put("pwd", "QET3EZOii66gk6awNJC=");
				jo.put("name", ozUserInfo.getUserName());
				jo.put("desc", ozUserInfo.getDesc());
				jo.put("gID", ""); //Group Full Path(path)
				jo.put("gName", ""); //Group Name
				jo.put("lastLoginTime", ozUserInfo.getLastLoginTime());
				jo.put("loginEnabled", ozUserInfo.isLoginEnabled());
				jo.put("loginIP", ozUserInfo.getLoginIP());
				jo.put("sessionID", ozUserInfo.getSessionID());
				jo.put("updateUserTime", ozUserInfo.getUpdateUserTime());
				jo.put("allowip", ozUserInfo.getAllowip());
				jo.put("perm", 0);
				jo.put("isUserAdmin", ozRepositoryUser.isCheckAdmin(sID, uID));
				jo.put("isUserGroupAdmin", false);

			} else { // RDB Repository(Repository Type이 2 이상일 때)
				// The cast assumes that a repository of type 2 or above is an
				// OZRDBRepositoryAdapter. Its db helper supplies table names and pooled
				// connections.
				db = ((OZRDBRepositoryAdapter)ozRepositoryAdapterManager.getOZRepository()).db;

				// Joins each user to its parent group through p_id and matches on the user's name.
				// Only the first row is read, in update_time order, and table names go through
				// getTableName.
				String query = "select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname, oz_group.u_id as gu_id from " +
						db.getTableName("oz_user") + ", " + db.getTableName("oz_group") +
						" where oz_user.name = ? and oz_group.id = oz_user.p_id order by oz_user.update_time";

				conn = db.getConn();
				pstmt = conn.prepareStatement(query);
				// uID is bound as a parameter rather than concatenated into the query text.
				pstmt.setString(1, uID);

				logger.debug(query);
				rs = pstmt.executeQuery();

				int userIDPK, userUIDPK;
				// With no matching row the lookup fails with code 1010415 and the "is not exist"
				// message.
				if (rs.next()) {
					userIDPK = rs.getInt("id");
					userUIDPK = rs.getInt("gu_id");

					jo.put("id", rs.getString("name"));
					jo.put("pwd", "QET3EZOii66gk6awNJC=");
					jo.put("name", rs.getString("name"));
					// A null description or allow_ip becomes "", while login_ip and user_session
					// are passed through unchanged.
					jo.put("desc", (rs.getString("description") == null) ? "" : rs.getString("description"));
					jo.put("gID", rs.getString("gpath")); //Group Full Path(path)
					jo.put("gName", rs.getString("gname")); //Group Name
					jo.put("lastLoginTime", rs.getTimestamp("last_login_time").getTime());
					jo.put("loginEnabled", (rs.getInt("login_enabled") == 1));
					jo.put("loginIP", rs.getString("login_ip"));
					jo.put("sessionID", rs.getString("user_session"));
					jo.put("updateUserTime", rs.getTimestamp("update_time").getTime());
					jo.put("allowip", (rs.getString("allow_ip") == null) ? "" : rs.getString("allow_ip"));
					jo.put("perm", 0);
					// isUserAdmin is true only when admin_id equals the fixed value 1048576.
					jo.put("isUserAdmin", (rs.getInt("admin_id") == 1048576));
					// The user counts as group admin when its own id equals the group's u_id
					// column. For example, id 7 with gu_id 7 gives true, and id 7 with gu_id 3
					// gives false.
					if (userIDPK == userUIDPK) {
						jo.put("isUserGroupAdmin", true);
					} else {
						jo.put("isUserGroupAdmin", false);
					}
				} else {
					throw new WebConsoleException(1010415, uID + " is not exist");
				}
			}

		} catch (Exception e) {
			// The rollback is attempted only if a connection was obtained, which happens only in
			// the RDB branch.
			if (conn != null) conn.rollback();
			logger.error(e);
			java.util.Hashtable<String, Integer> ht = new java.util.Hashtable<String, Integer>();
			// The table is empty, so no message fragment is mapped here, and 1010102 is passed as
			// the default.
			int errorCode = getErrorCode(e, ht, 1010102);
			try	{
				jo.put("status", 500);
				jo.put("errorCode", errorCode);
				jo.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
		} finally {
		    // Closes the result set, then the statement, then returns the connection. Close errors
		    // are swallowed so that freeConn still runs.
		    if(rs != null) {
	               try {
	                   rs.close();
	                   rs = null;
	               } catch (Exception e) { }
		    }

		    if(pstmt != null) {
			try {
			    pstmt.close();
			    pstmt = null;
			}catch (Exception e) {}
		    }
		    // db is set only in the RDB branch, so the adapter branch never borrows or returns a
		    // connection.
		    if(db != null) db.freeConn(conn);
		}
		return jo.toString();
	}

	/**
	 * 사용자 추가
	 */
	public String createUser(OZHttpServletRequest req) {
		// The caller's remote address is passed as ip to each repository write below.
		String ip 	= req.getRemoteAddr();
		String body = getBody(req);
		JSONObject jsonResp = new JSONObject();
		try {
			JSONObject reqJson = new JSONObject(body);

			// The five keys are checked for presence first, so the getString calls below can read
			// them directly.
			validParameterEx(reqJson, new String[]{"uName", "pwd", "gID", "desc", "allowip"});
			String uName 		= reqJson.getString("uName");  //사용자명(아이디)
			String pwd 			= reqJson.getString("pwd"); //사용자 비밀번호
			String gID 			= reqJson.getString("gID"); //upper group's full path
			String desc 		= reqJson.getString("desc"); //설명
			String allowip 		= reqJson.getString("allowip"); //접속 허용 ip

			if (StringUtil.isEmpty(uName))	throw new WebConsoleException(1010408, "empty value not allowed as an variable: uName");
			if (StringUtil.isEmpty(pwd)) 	throw new WebConsoleException(1010411, "empty value not allowed as an variable: pwd");
			if (StringUtil.isEmpty(gID)) 	throw new WebConsoleException(1010317, "empty value not allowed as an variable: gID");

			// Lengths are measured in bytes of the platform default charset. Under UTF-8, a
			// 21-syllable Hangul name is 63 bytes and passes, while 22 syllables (66 bytes) fails.
			if (uName.getBytes().length > 63) //63byte를 넘으면 오류
				throw new WebConsoleException(1010412, "User ID is too long.");
			// An over-long desc is cut to 255 bytes instead of being rejected, unlike uName and
			// allowip.
			if (desc.getBytes().length > 255) //255byte를 넘으면 자른다.
				desc = StringUtil.substringByBytes(desc,0,255);
			if (allowip.getBytes().length > 255) //255byte를 넘으면 오류
				throw new WebConsoleException(1010410, "Allow IP is too long.");

			//사용자명(아이디)에 대한 길이 체크 및 예약 문자열 체크
			StringUtil.validateName(
					uName, "can't create user", "user",
					1010407, 1010408, 1010409);

			//사용자명과 비밀번호가 같으면 오류
			if (uName.equalsIgnoreCase(pwd))
				throw new WebConsoleException(1000013, "Please do NOT make a username and password the same.");

			// Both repository facades come from the same adapter manager; the group one is also
			// cast to OZRepositoryGroup below for group-admin checks and user creation.
			OZRepositoryAdapterManager ozRepositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryGroup ozRepositoryGroup = ozRepositoryAdapterManager.getOZRepository().getRepositoryGroup();
			IOZRepositoryUser ozRepositoryUser = ozRepositoryAdapterManager.getOZRepository().getRepositoryUser();

			//사용자를 추가할 그룹정보 가져오기
			IOZGroupInfo ozGroupInfo = ozRepositoryGroup.getGroupInfo(sID, gID);

			//전체경로(자신을 포함한 사용자 full path)가 255byte를 넘으면 안된다.
			String full_path = ozGroupInfo.getParentGroupName() + "/" + uName;
			// The path is the target group's getParentGroupName plus "/" plus uName. For example,
			// "sales" and a 63-byte uName give 69 bytes, which passes.
			if (full_path.getBytes().length > 255) {
				throw new WebConsoleException(1010405, "Full path(Group Name + User ID) is too long.");
			}

			//sID가 Admin이거나 해당 그룹의 그룹 관리자가 아닌경우 오류
			boolean isAdmin = ozRepositoryUser.isCheckAdmin(sID, sID);
			// The group-admin check runs only when sID is not an admin, and it is scoped to gID,
			// the group the user is added to.
			boolean isGroupAdmin = false;
			if (!isAdmin) {
				OZRepositoryGroup ozRepositoryGroup_ = (OZRepositoryGroup) ozRepositoryGroup;
				isGroupAdmin = ozRepositoryGroup_.isUserGroupAdmin(sID, sID, gID, true);
			}
			// Either role is enough, so an admin skips the group check entirely.
			if (!isAdmin && !isGroupAdmin) {
				throw new WebConsoleException(1010314, "permission to group");
			}

			//사용자 추가
			OZRepositoryGroup ozRepositoryGroup_ = (OZRepositoryGroup) ozRepositoryGroup;
			// The user is created first because the allowip update below needs the id returned
			// here.
			String uID = ozRepositoryGroup_.createUserInGroup(sID, uName, pwd, gID, desc, ip);

			//allowip validation
			allowip = validateAllowIp(allowip);

			OZRepositoryUser ozRepositoryUser_ = (OZRepositoryUser) ozRepositoryUser;
			// validateAllowIp turns an invalid list into "", so bad IP input is stored as empty
			// instead of failing the creation.
			ozRepositoryUser_.modifyAllowip(sID, uID, allowip, ip);

			jsonResp.put("id", uID);
			jsonResp.put("status", 200);
			jsonResp.put("errorCode", 0);
			jsonResp.put("message", "");

	    } catch (Exception e) {
	    	logger.error(e);

	    	Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
	    	// Each key is a fragment of an exception message mapped to a code; 1010401 is the
	    	// fallback default.
	    	ht.put("password must be", 1010411);
	    	ht.put("Guest user can not added", 1010413);
	    	ht.put("permission to group", 1010314);
	    	ht.put("already exists.", 1010406);
	    	ht.put("Can not find", 1010316);
	    	ht.put("change allowed IP", 1010414);

	    	int errorCode = getErrorCode(e, ht, 1010401);
	    	try {
	    		jsonResp.put("status", 500);
	    		jsonResp.put("errorCode", errorCode);
	    		jsonResp.put("message", e.getMessage());
	    	} catch (JSONException e1) {
	        }
	    }

		return jsonResp.toString();
	}

	/**
	 * 사용자 정보 수정
	 */
	public String modifyUser(OZHttpServletRequest req) {
		// ip is the remote address, used for the rename, password, allowip and transfer calls.
		String ip 	= req.getRemoteAddr();
		JSONObject jsonResp = new JSONObject();

		String body = getBody(req);
		try {
			JSONObject reqJson = new JSONObject(body);

			// All six keys must be present, but desc and allowip are read with optString and are
			// not tested for emptiness.
			validParameterEx(reqJson, new String[]{"uID", "uName", "desc", "allowip", "gID", "new_gID"});
			String uID 			= reqJson.getString("uID");  //사용자 아이디(수정 이전 사용자명)
			String uName 		= reqJson.getString("uName"); //사용자명(변경할 사용자명)
			// pwd stays "" unless the body has a pwd key. With "" the same-as-username check below
			// cannot match a non-empty uName.
			String pwd = "" 	;
			String desc 		= reqJson.optString("desc");//설명
			String allowip 		= reqJson.optString("allowip");//접속 허용 ip
			String gID 			= reqJson.getString("gID"); //기존 upper group's full path
			String new_gID 		= reqJson.getString("new_gID"); //변경할 upper group's full path(그룹이 변경이 아닐 경우 gID와 new_gID는 동일)

			//사용자 아이디(수정 이전 사용자명, uID)나 사용자명(변경할 사용자명, uName)이 null이면 오류
			if (StringUtil.isEmpty(uID)) 	throw new WebConsoleException(1010407, "empty value not allowed as an variable: uID");
			if (StringUtil.isEmpty(uName)) 	throw new WebConsoleException(1010408, "empty value not allowed as an variable: uName");


			//pwd는 전달된 경우에만 사용
			if (reqJson.has("pwd")) 	pwd = 	reqJson.getString("pwd");

			//사용자명과 비밀번호가 같으면 오류
			if (uName.equalsIgnoreCase(pwd))
				throw new WebConsoleException(1000013, "Please do NOT make a username and password the same.");

			//공백 허용
			if (desc.getBytes().length > 255) //255byte를 넘으면 자른다.
				desc = StringUtil.substringByBytes(desc,0,255);
			if (allowip.getBytes().length > 255) //255byte를 넘으면 오류
				throw new WebConsoleException(1010410, "Allow IP is too long.");

			OZRepositoryAdapterManager ozRepositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
			IOZRepositoryUser ozRepositoryUser = ozRepositoryAdapterManager.getOZRepository().getRepositoryUser();
			IOZRepositoryGroup ozRepositoryGroup = ozRepositoryAdapterManager.getOZRepository().getRepositoryGroup();

			//그룹변경
			if (!StringUtil.isEmpty(gID) && !StringUtil.isEmpty(new_gID) && !gID.equals(new_gID)) {
				// The full-path length is checked only when the group actually changes, and
				// against new_gID, the destination group.
				IOZGroupInfo ozGroupInfo = ozRepositoryGroup.getGroupInfo(sID, new_gID);

				//전체경로(자신을 포함한 사용자 full path)가 255byte를 넘으면 안된다.
				String full_path = ozGroupInfo.getParentGroupName() + "/" + uName;
				if (full_path.getBytes().length > 255) {
					throw new WebConsoleException(1010405, "Full path(Group Name + User ID) is too long.");
				}
			}

			//사용자명 변경
			String name = "";
			// name ends up as the name returned by the repository after a rename, or uID when
			// unchanged. Every later call uses name, not uID.
			if (!uID.equals(uName)) { //사용자 명이 다르면 사용자명 변경
				//사용자명(아이디)에 대한 길이 체크 및 예약 문자열 체크
				StringUtil.validateName(
						uName, "can't update username", "user",
						1010407, 1010408, 1010409);

				OZRepositoryUser ozRepositoryUser_ = (OZRepositoryUser) ozRepositoryUser;
				name = ozRepositoryUser_.modifyUserName(sID, uID, uName, ip);
			} else {
				name = uID;
			}

		   	// isAdmin here means "may edit": it stays true for an admin, a group admin of the old
		   	// gID, or a caller whose sID matches uID ignoring case.
		   	boolean isAdmin = true;
		   	boolean isGroupAdmin = false;
		   	//sID가 Admin, 해당 그룹의 그룹 관리자, 본인 중 어느 것도 아닌 경우 오류
			boolean condition = ozRepositoryUser.isCheckAdmin(sID, sID);
			if (!condition) {
				OZRepositoryGroup ozRepositoryGroup_ = (OZRepositoryGroup) ozRepositoryGroup;
				isGroupAdmin = ozRepositoryGroup_.isUserGroupAdmin(sID, sID, gID, true);
			}
			if (!condition && !isGroupAdmin && !sID.equalsIgnoreCase(uID)) {
				isAdmin = false;
			}

			// Callers in none of the three roles stop here with 1010413.
			if (!isAdmin) throw new WebConsoleException(1010413, "Check your user permission.");

			//기존 사용자 비밀번호는 전달하지 않습니다.
		   	if (isAdmin && !StringUtil.isEmpty(pwd)) {
				OZRepositoryUser ozRepositoryUser_ = (OZRepositoryUser) ozRepositoryUser;
				// The password changes only when a non-empty pwd was sent; the old password
				// argument is always "".
				ozRepositoryUser_.modifyUserPwd(sID, name, "", pwd, ip, isAdmin);
		   	}


			//ADMIN 또는 그룹 관리자가 아닐 경우에는 사용자 설명, allowip, 그룹간 사용자 이동 불가
			if (condition || isGroupAdmin) {
				//사용자 설명 수정
			   	OZRepositoryUser ozRepositoryUser_ = (OZRepositoryUser) ozRepositoryUser;
				// A user editing their own account without an admin role can change only name and
				// password; description, allowip and group move need admin or group-admin rights.
				ozRepositoryUser_.modifyUserDesc(sID, name, desc, isAdmin);


				//allowip validation
				allowip = validateAllowIp(allowip);

				//접근허용 ip 설정
				ozRepositoryUser_.modifyAllowip(sID, name, allowip, ip);

				//그룹변경
				if (!StringUtil.isEmpty(gID) && !StringUtil.isEmpty(new_gID) && !gID.equals(new_gID)) {
					OZRepositoryGroup ozRepositoryGroup_ = (OZRepositoryGroup) ozRepositoryGroup;
					// After a successful move to new_gID, the user's admin role in the old gID, if
					// held, is removed so it does not linger in the group they left.
					boolean transfered = ozRepositoryGroup_.transferUser(sID, name, new_gID, ip);
					if (transfered) {
						//사용자 그룹 이동이 성공된 경우 이전 그룹의 그룹 관리자를 제거한다.
						if (ozRepositoryGroup_.isUserGroupAdmin(sID, name, gID)) {
							ozRepositoryGroup_.removeGroupAdmin(sID, name, gID, ip);
						}
					}
				}
			} //if - condition - ADMIN 또는 그룹 관리자가 아닐 경우에는 사용자 설명, allowip, 그룹간 사용자 이동 불가

			// The success payload returns the final name as id, so a renamed user is reported
			// under the new name.
			jsonResp.put("id", name);
			jsonResp.put("status", 200);
			jsonResp.put("errorCode", 1010102);
			jsonResp.put("message", "");

	    } catch (Exception e) {
	    	logger.error(e);
	    	java.util.Hashtable<String, Integer> ht = new java.util.Hashtable<String, Integer>();
	    	// Message fragments map to error codes, with 1010403 as the default for unmatched
	    	// exceptions.
	    	ht.put("User must have WRITE permission", 1010419);
	    	ht.put("already exists", 1010406);
	    	ht.put("Guest name cannot be changed", 1010418);
	    	ht.put("user has id", 1010415);
	    	ht.put("permission to group", 1010314);
	    	ht.put("Reserved character is used", 1010409);
	    	ht.put("Check your user permission", 1010413);

	    	int errorCode = getErrorCode(e, ht, 1010403);
	    	try {
	    		jsonResp.put("status", 500);
	    		jsonResp.put("errorCode", errorCode);
	    		jsonResp.put("message", e.getMessage());
	    	} catch (JSONException e1) { }
	    }
		return jsonResp.toString();
	}

	/**
	 * 사용자 삭제
	 */
	public String deleteUser(OZHttpServletRequest req) {
		String body = getBody(req);
		JSONObject jsonResp = new JSONObject();
		String ip = req.getRemoteAddr();
		try {
			JSONObject reqJson 		= new JSONObject(body);
			// The body must contain a "req" array of user ids.
			JSONArray req_arr 		= reqJson.getJSONArray("req");

			String[] uIDs = new String[req_arr.length()];
			// All ids are checked before any deletion, so one empty id aborts the whole request
			// with nothing deleted.
			for (int i = 0; i < req_arr.length(); i++) {
				uIDs[i] = req_arr.getString(i);

				//사용자 아이디가 null이면 오류
				if (StringUtil.isEmpty(uIDs[i])) {
					throw new WebConsoleException(1010408, "empty value not allowed as an variable: uID");
				}
			}

		    OZRepositoryAdapterManager ozRepositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
		    IOZRepositoryUser ozRepositoryUser = ozRepositoryAdapterManager.getOZRepository().getRepositoryUser();
		    OZRepositoryGroup ozRepositoryGroup = (OZRepositoryGroup) ozRepositoryAdapterManager.getOZRepository().getRepositoryGroup();

			// The caller's admin status is computed once and reused for every id in the loop.
			boolean isAdminOfSID = ozRepositoryUser.isCheckAdmin(sID, sID);

			JSONArray arr = new JSONArray();
			for (String uID : uIDs) {
				JSONObject jsonMap = new JSONObject();
				boolean beDelete = false;
				// Each id has its own try, so one failing user is recorded in its entry and the
				// loop moves on to the next.
				try {
					IOZUserInfo ozUserInfo = ozRepositoryUser.getUserInfo(sID, uID);

					//sID가 Admin도 아니고 해당 그룹의 그룹 관리자도 아닐 경우 오류
					if (!isAdminOfSID && !ozRepositoryGroup.isUserGroupAdmin(sID, sID, ozUserInfo.getGroupID(), true)) {
						throw new WebConsoleException(1010413, "Check your user permission.");
					}

					beDelete = ((OZRepositoryUser) ozRepositoryUser).deleteUser(sID, uID, ip);

					//refresh token 까지 제거 처리
					deleteUserTokens(uID);

					jsonMap.put("errorMsg", ""); //errorMsg
				} catch (Exception e) {
					// The failure text goes into errorMsg through stripComment, and isResult stays
					// false for that entry.
					jsonMap.put("errorMsg", StringUtil.stripComment(e.getMessage())); //errorMsg
				}
				jsonMap.put("id", uID); //uID
				jsonMap.put("isResult", beDelete); //beDeleted
				// Appending at index arr.length() keeps entries in the same order as the request.
				arr.put(arr.length(), jsonMap);
			}

			// The overall status is 200 even if some entries failed; per-user success is in
			// isResult and errorMsg.
			jsonResp.put("result", arr);
			jsonResp.put("status", 200);
			jsonResp.put("errorCode", 0);
			jsonResp.put("message", "");

	    } catch (Exception e) {
	    	logger.error(e);

	    	java.util.Hashtable<String, Integer> ht = new java.util.Hashtable<String, Integer>();
	    	ht.put("deleting 'admin'", 1010203);
	    	ht.put("deleting self account", 1010417);
	    	ht.put("ADMIN permission to group", 1010314);
	    	ht.put("Can not find", 1010415);
	    	ht.put("Check your user permission", 1010413);


	    	int errorCode = getErrorCode(e, ht, 1010402);
	    	try {
	    		jsonResp.put("status", 500);
	    		jsonResp.put("errorCode", errorCode);
	    		jsonResp.put("message", e.getMessage());
	    	} catch (JSONException e1) { }
	    }

		return jsonResp.toString();
	}

	/**
	 * Deletes every refresh-token row and access-token row whose user_id equals uID. Failures are
	 * only logged and never reach the caller.
	 */
	private void deleteUserTokens(String uID) {
		OZConnection conn = null;
		PreparedStatement refresh_token_pstmt = null;
		PreparedStatement access_token_pstmt = null;
		OZRDBUtil db = null;
		try{
			OZRepositoryAdapterManager rMan = OZRepositoryAdapterFactory.getInstance();
			// The cast assumes an RDB repository; any other type throws here, and the error is
			// logged and ignored.
			db = ((OZRDBRepositoryAdapter)rMan.getOZRepository()).db;
			String refresh_token_query = "DELETE FROM " + db.getTableName("oz_refresh_token")
					+ " WHERE user_id=?";
			String access_token_query = "DELETE FROM " + db.getTableName("oz_access_token")
					+ " WHERE user_id=?";

			conn = db.getConn();
			//남아있는 refresh token이 있을 경우 모두 제거
			refresh_token_pstmt = conn.prepareStatement(refresh_token_query);
			refresh_token_pstmt.setString(1, uID);
			logger.debug(refresh_token_query);
			// Refresh tokens are deleted before access tokens; if the first delete throws, the
			// second is not attempted.
			refresh_token_pstmt.executeUpdate();

			//남아있는 access token이 있을 경우 모두 제거
			access_token_pstmt = conn.prepareStatement(access_token_query);
			access_token_pstmt.setString(1, uID);
			logger.debug(access_token_query);
			access_token_pstmt.executeUpdate();
		}catch(Exception e){
			if (conn != null) conn.rollback();
			logger.error(e);
		}finally{
		    if(refresh_token_pstmt != null) {
				try {
					refresh_token_pstmt.close();
					refresh_token_pstmt = null;
				}catch (Exception e) {}
		    }
		    if(access_token_pstmt != null) {
				try {
					access_token_pstmt.close();
					access_token_pstmt = null;
				}catch (Exception e) {}
		    }

		    // The connection is returned only when db was obtained; statement close errors are
		    // swallowed first so this line still runs.
		    if(db != null) db.freeConn(conn);
		}
	}

	/**
	 * allowip 수정 시 입력된 IP들을 validation 체크하여 잘못된 경우 공백을 되돌린다.
	 */
	private String validateAllowIp(String allowip) {
		// Returns allowip unchanged when it is empty or fully valid, and "" otherwise.
		boolean isValid = false;
        // An empty value counts as valid and is returned as is.
        if (!StringUtil.isEmpty(allowip)) { // 공백 허용
            // With ";" present, each entry is either one IP or a range "a-b" split at its first
            // '-'.
            if (allowip.indexOf(";") >= 0) {
                String[] split_ip = oz.util.StringUtil.split(allowip, ";");
                boolean result = true;
                int index = -1;
            	for (int i = 0; i < split_ip.length; i++) {
                    try {
                    	index = split_ip[i].indexOf("-");
                        // index > 0 requires text before the dash, so an entry starting with '-'
                        // is validated as a single IP and fails.
                        if (index > 0) {
                            boolean isValid1 = IpAddressValidator.isValidIp(split_ip[i].substring(0, index));
                            boolean isValid2 = IpAddressValidator.isValidIp(split_ip[i].substring(index+1));
                            if (!isValid1 || !isValid2) {
                                result = false;
                                logger.debug("Invalid IP Address : " + split_ip[i]);
                            }
                        } else if (!IpAddressValidator.isValidIp(split_ip[i])) {
                            result = false;
                            logger.debug("Invalid IP Address : " + split_ip[i]);
                        }

                    } catch (Exception e) {
                		logger.debug("Invalid IP Address : " + split_ip[i]);
                    }
                }
            	if (result) isValid = true;
            } else {
            	 // Without ";" the value gets the same single-IP or range check on its own.
            	 int index = allowip.indexOf("-");
                 if (index > 0) {
                     boolean isValid1 = IpAddressValidator.isValidIp(allowip.substring(0, index));
                     boolean isValid2 = IpAddressValidator.isValidIp(allowip.substring(index+1));
                     if (!isValid1 || !isValid2) {
                         logger.debug("Invalid IP Address : " + allowip);
                     } else {
                     	isValid = true;
                     }
                 } else {
                 	isValid = IpAddressValidator.isValidIp(allowip);
                 	if (!isValid) {
                 		logger.debug("Invalid IP Address : " + allowip);
                 	}
                 }
            }
        } else {
        	isValid = true;
        }

        // The result is all or nothing: the method never returns a partly filtered list.
        if (isValid) {
        	return allowip;
        } else {
        	return "";
        }
	}


}
