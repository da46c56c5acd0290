/*
 * Serves REST requests for repository items, dispatching on the HTTP method to read, create,
 * modify or delete items and returning each result as a JSON string. Every handler builds its
 * reply in a JSONObject with status, errorCode and message fields. Any exception becomes status
 * 500, with a code chosen by getErrorCode from that handler's table of message fragments and its
 * own default code. Creation reads a multipart upload into a per-request temporary directory and
 * creates any missing categories along each target path. It then either checks a new version into
 * an existing item or creates a new item and copies the category's user and group permissions onto
 * it. All repository access goes through the adapter manager from OZRepositoryAdapterFactory,
 * using this.sID from the base service.
 */
package oz.webconsole.v1.repository;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.framework.repositoryex.adapter.OZRepositoryItem;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.upload.MultipartParser;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StringUtil;
import oz.util.path.PathNormalizer;

/**
 * Declares no instance fields of its own; each handler works only on locals, the static logger and
 * members inherited from BaseRestfulService.
 */
public class Item extends BaseRestfulService {
  /**
   * The logger name is the framework log version prefix with ".Item" appended.
   */
  private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Item");

  public Item() {
  }

  /**
   * web services 호출
   */
  @Override
  public void call(OZHttpServletRequest iRequest, OZHttpServletResponse iResponse) {
    // The method name is matched case-sensitively with equals; any other method, such as HEAD,
    // falls through and nothing is sent from here.
    if (iRequest.getMethod().equals("GET")) {//Get Item Info
      sendAsJson(iResponse, getItem(iRequest));
    }else if (iRequest.getMethod().equals("POST")) {//Create Item
      sendAsJson(iResponse, createItem(iRequest));
    }else if (iRequest.getMethod().equals("PUT")) {//Modify Item
      sendAsJson(iResponse, modifyItem(iRequest));
    }else if (iRequest.getMethod().equals("DELETE")) {//Delete Item
      sendAsJson(iResponse, deleteItem(iRequest));
    }
  }

  /**
   * Reads iID from the request parameters, fetches that item's info through the repository item
   * interface and copies its fields into the reply; an empty iID fails early with code 1020223.
   */
  public String getItem(OZHttpServletRequest iRequest){
    String iID = this.getParameter(iRequest, "iID");
    JSONObject rvJson = new JSONObject();

    try{
      if(StringUtil.isEmpty(iID)){
        throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
      }

      IOZRepositoryItem item = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryItem();
      IOZItemInfo iteminfo = item.getItemInfo(this.sID, iID);

      rvJson.put("id", iteminfo.getItemID());
      rvJson.put("name", iteminfo.getItemName());
      rvJson.put("cID", iteminfo.getCategoryID());
      rvJson.put("cName", iteminfo.getCategoryName());
      rvJson.put("updateTime", iteminfo.getUpdateTime());
      // A null description is replaced with an empty string so the desc field is always a string.
      rvJson.put("desc", iteminfo.getDesc()==null?"":iteminfo.getDesc());
      rvJson.put("comment", iteminfo.getComment());
      rvJson.put("createUserID", iteminfo.getCreateUserID());
      rvJson.put("createUserName", iteminfo.getCreateUserName());
      rvJson.put("perm", iteminfo.getPerm());
      rvJson.put("isItem", true); //add property for generic tree
      rvJson.put("status", 200);
      rvJson.put("errorCode", 0);
      rvJson.put("message", "");
    } catch (Exception e) {
      log.error(e);

      // Only the "not found" fragment has its own code here; every other failure falls back to
      // 1020102.
      Hashtable<String, Integer> messageMapHash = new Hashtable<String, Integer>();
      messageMapHash.put("not found" , 1020222);

      int ex = getErrorCode(e,messageMapHash, 1020102);

      // The put calls declare JSONException, so they are wrapped; if one fails, the reply keeps
      // whatever fields were already set.
      try{
        rvJson.put("status", 500);
        rvJson.put("errorCode", ex);
        rvJson.put("message", e.getMessage());
      }catch(JSONException ex1){}
    }
    return rvJson.toString();
  }

  /**
   * 아이템 생성
   */
  public String createItem(OZHttpServletRequest iRequest) {
    // The caller's address is handed to the check-in, create and permission calls below.
    String clientIP = iRequest.getRemoteAddr();
    JSONObject rvJson = new JSONObject();
    String uploadTmpDir = System.getProperty("java.io.tmpdir");
    // The separator is appended only when missing, so the path never gets a doubled separator
    // before the timestamp.
    if (!uploadTmpDir.endsWith(File.separator)) {
      uploadTmpDir = uploadTmpDir + File.separator;
    }
    // The upload directory is the temp dir plus the current milliseconds plus a separator, e.g.
    // "/tmp/" becomes "/tmp/<millis>/"; the finally block deletes it.
    uploadTmpDir += System.currentTimeMillis();
    uploadTmpDir += File.separator;

    MultipartParser mparser = null;
    Vector<String> filenameVec = null;
    Vector<String> fileDestnameVec = null;
    // Maps message fragments to error codes; it is used both for per-entry results and for a
    // failure of the whole request.
    Hashtable<String, Integer> messageMapHash = new Hashtable<String, Integer>();
    messageMapHash.put("not permission by item" , 1020221);
    messageMapHash.put("checked out by another user" , 1020226);
    messageMapHash.put("is not checked out" , 1020227);
    messageMapHash.put("Category Name is null." , 1020313);
    messageMapHash.put("WRITE permission", 1020310);
    messageMapHash.put("characters are reserved character", 1020314);
    messageMapHash.put("The file extension is not supported. Please upload only files with allowed extensions.", 1020229);

    // One stream slot per req entry, index-aligned with itemName; a slot stays null when its entry
    // is rejected or no uploaded file matches it.
    InputStream[] iss = null;

    try{
      mparser = new MultipartParser();
      // Uploaded files are written under uploadTmpDir; the two vectors read next are used as
      // parallel lists, where index j names the file and gives its stored path.
      mparser.parse(iRequest,uploadTmpDir);

      filenameVec = mparser.getFileNames();
      fileDestnameVec = mparser.getFilePaths();
      // The form field q carries JSON holding a comment and a req array whose entries have iName,
      // cID, desc and keepCheckOut.
      String q = mparser.getParameters().get("q");
      JSONObject infos = new JSONObject(q);

      this.validParameterEx(infos, new String[]{"comment"});
      String comment = infos.getString("comment");

      this.validParameter(infos.getJSONArray("req"), new String[]{"iName","cID","desc"});
      JSONArray iNames = infos.getJSONArray("req");
      String[] itemName = new String[iNames.length()];
      String[] catID = new String[iNames.length()];
      String[] desc = new String[iNames.length()];
      boolean[] keepCheckOut = new boolean[iNames.length()];

      for(int i=0;i<iNames.length();i++){
        JSONObject iJson = iNames.getJSONObject(i);
        itemName[i] = iJson.getString("iName");
        catID[i] = iJson.getString("cID");
        // Only IDs longer than one character are normalized, so a bare "/" is kept as given.
        if(catID[i].length() > 1){
          catID[i] = PathNormalizer.normalize(catID[i]);
        }
        desc[i] = iJson.getString("desc");
        keepCheckOut[i] = iJson.getBoolean("keepCheckOut");
      }

      // repositoryType is read once; the value "NONE" later disables both check-out after creation
      // and the copying of permissions.
      OZRepositoryAdapterManager repositoryAm = OZRepositoryAdapterFactory.getInstance();
      String repositoryType = repositoryAm.getRepositoryType();
      IOZRepositoryCategory cate = repositoryAm.getOZRepository().getRepositoryCategory();
      IOZRepositoryItem item = repositoryAm.getOZRepository().getRepositoryItem();

      iss = new InputStream[itemName.length];

      JSONArray jArr = new JSONArray();

      // Each entry is checked in order: extension, empty name, empty category. The first failing
      // check writes an error object at index i and skips the rest for that entry.
      for(int i=0;i<itemName.length;i++){
        // One-element out-parameters that each repository call for this entry refills; a later
        // call overwrites the values of an earlier one.
        int[] errCode = new int[1];
        String[] errMsg = new String[1];

        if (!repositoryAm.isAllowedExtension(itemName[i])) {
          JSONObject jForError = new JSONObject();
          jForError.put("id", itemName[i]);
          jForError.put("errorCode", 1020229);
          jForError.put("message", "The file extension is not supported. Please upload only files with allowed extensions.");
          jArr.put(i,jForError);
        }else if(StringUtil.isEmpty(itemName[i])){ //empty parameter check
          JSONObject jForError = new JSONObject();
          jForError.put("id", itemName[i]);
          jForError.put("errorCode", 2010002);
          jForError.put("message", "empty value not allowed as an variable: iName");
          jArr.put(i,jForError);
        }else if(StringUtil.isEmpty(catID[i])){ //empty parameter check
          JSONObject jForError = new JSONObject();
          jForError.put("id", itemName[i]);
          jForError.put("errorCode", 2010002);
          jForError.put("message", "empty value not allowed as an variable: cID");
          jArr.put(i,jForError);
        }else{
          // create any missing categories along the path
          String[] arrLg = catID[i].split("/");
          String parentC = "/";
          for(String cn : arrLg) {
            if(cn.equalsIgnoreCase("/")) continue;
            // Empty segments from a leading or doubled slash are skipped. Example: cID "/a/b"
            // splits into "", "a", "b"; "/a" is checked first, then "/a/b", with parentC growing
            // from "/" to "/a/" to "/a/b/".
            if(StringUtil.isEmpty(cn)) continue;

            if(!((OZRepositoryCategory)cate).hasTheCategory(this.sID, parentC+cn)) {
              String pc = parentC;
              // The parent given to createCategory loses its trailing slash except at the root, so
              // "/a/" becomes "/a" while "/" stays "/".
              if(!pc.equalsIgnoreCase("/"))
                pc = pc.substring(0, pc.length()-1);
              cate.createCategory(this.sID, new String[]{cn}, new String[]{pc}, comment, errCode, errMsg);
            }
            parentC += (cn + "/");
          }

          // The item's full repository path is category plus name, normalized. Its length is
          // measured in bytes of the platform default charset, so multibyte names reach the 255
          // limit with fewer characters.
          String fullPath = PathNormalizer.normalize("/" + catID[i] + "/" + itemName[i]);
          // This check runs after the category walk, so categories created above remain even when
          // the entry is rejected here.
          if(fullPath.getBytes().length > 255){
            JSONObject jForError = new JSONObject();
            jForError.put("id", itemName[i]);
            jForError.put("errorCode", 1010405);
            jForError.put("message", "Full path(Category Name + Item Name) is too long.");
            jArr.put(i,jForError);
            continue;
          }

          // An existing item at this path gets a new version checked in; otherwise the else branch
          // creates the item.
          if(item.hasTheItem(this.sID, fullPath)){ //is exist? overwrite file...
            JSONObject jForCheckIn = new JSONObject();

            int existAttach = -1;
            // An upload belongs to the entry when the normalized category-plus-name path ends with
            // its file name, e.g. "a/b/report.xml" matches upload "report.xml"; the first match
            // wins.
            String verifyAttach = PathNormalizer.normalize(catID[i]+"/"+itemName[i]);
            for(int j=0; j<filenameVec.size(); j++) {
              if(verifyAttach.endsWith(filenameVec.get(j))) {
                existAttach = j;
                iss[i] = new BufferedInputStream(new FileInputStream(fileDestnameVec.get(existAttach)));
                // The read limit is the file's available byte count plus one, so the stream can be
                // reset to its start even after the whole file has been read.
                iss[i].mark(iss[i].available()+1); //mark rewind for attachments
                break;
              }
            }

            boolean[] rtnBool = null;
            // With more than one uploaded file the check-in overload without desc is used; with a
            // single file desc is passed as well.
            if(filenameVec.size() > 1) { // parallel creation
              rtnBool = ((OZRepositoryItem)item).checkInItem(this.sID, new String[]{fullPath},
                    new InputStream[]{iss[i]}, comment, new boolean[]{keepCheckOut[i]}, errCode, errMsg, clientIP);
            } else {
              rtnBool = ((OZRepositoryItem)item).checkInItem(this.sID, new String[]{fullPath},
                    new InputStream[]{iss[i]}, new String[]{desc[i]}, comment, new boolean[]{keepCheckOut[i]}, errCode, errMsg, clientIP);
            }

            // Each result is written at index i, so when several results come back, the last one
            // is kept.
            for(int k=0; k<rtnBool.length; k++) {
              jForCheckIn = new JSONObject();
              jForCheckIn.put("id", fullPath);
              jForCheckIn.put("isResult", rtnBool[k]);
              jForCheckIn.put("errorCode", errCode[k]);
              jForCheckIn.put("message", StringUtil.stripComment(errMsg[k]));
              jArr.put(i,jForCheckIn);
            }
          }else{
            int existAttach = -1;
            String verifyAttach = PathNormalizer.normalize(catID[i]+"/"+itemName[i]);
            for(int j=0; j<filenameVec.size(); j++) {
              if(verifyAttach.endsWith(filenameVec.get(j))) {
                existAttach = j;
                iss[i] = new BufferedInputStream(new FileInputStream(fileDestnameVec.get(existAttach)));
                iss[i].mark(iss[i].available()+1); //mark rewind for attachments
                break;
              }
            }

            JSONObject rtnJson = new JSONObject();
            // The remapping loop below reads the "message" key, which this branch and the create
            // branch leave unset, so getErrorCode receives an empty string for these entries.
            if(existAttach == -1){
              rtnJson.put("id", catID[i] + "/" + itemName[i]);
              rtnJson.put("errorCode", 500);
              rtnJson.put("errorMsg", "Missing attachment:" + itemName[i]);
            }else{
              // Creates the single item from its matched stream; the returned ID array has one
              // element, used as the entry's id and for check-out.
              String[] iids = ((OZRepositoryCategory)cate).createItemInCategory(this.sID, new String[]{itemName[i]}, new String[]{desc[i]},
                        new String[]{catID[i]}, new InputStream[]{iss[i]}, comment, errCode, errMsg, clientIP);
              rtnJson.put("id", iids[0]);
              rtnJson.put("keepCheckOut", keepCheckOut[i]);
              rtnJson.put("perm_grant", false);

              // For check-out, empty strings and zero are passed as the per-item extra arguments.
              if(!repositoryType.equalsIgnoreCase("NONE") && keepCheckOut[i]) { // items should be checked-out after creation
                item.checkOutItem(this.sID, iids, new String[]{""},
                    new long[]{0}, new String[]{""}, errCode, errMsg);
                if(errCode[0] != 0) rtnJson.put("keepCheckOut", false); //check out 실패
              }

              // errCode[0] holds the result of the last repository call made: the check-out when
              // one ran, otherwise the creation.
              rtnJson.put("errorCode", errCode[0]);
              rtnJson.put("errorMsg", errMsg[0]);

              if(!repositoryType.equalsIgnoreCase("NONE")) {
                //add auth for special group & special user
                IOZUserInfoList userList = ((RepositoryAuthQuery)repositoryAm.getOZRepositoryAuthUserCategory()).getItemUserInfoList(
                    this.sID, catID[i], 1, true);
                if(userList.getSize() > 0){
                  for(IOZUserInfo uinfo : userList.getUserInfos()){
                    String user_id = uinfo.getUserID();
                    int old_perm = uinfo.getPerm();
                    try {
                      boolean rst = repositoryAm.getOZRepositoryAuthUserItem().modifyItemUserAuth(this.sID,
                          user_id,
                          catID[i]+"/"+itemName[i],
                          old_perm, clientIP);
                      rtnJson.put("perm_grant", rst);
                    } catch(Exception user_err) {
                      rtnJson.put("perm_grant", StringUtil.stripComment(user_err.getMessage()));
                    }
                  }
                }
                // Groups are handled the same way after users, so a group result overwrites any
                // user result in perm_grant.
                IOZGroupInfoList glist = ((RepositoryAuthQuery)repositoryAm.getOZRepositoryAuthGroupCategory()).getItemGroupInfoList(
                    this.sID, catID[i], 1, true);
                if(glist.getSize() > 0){
                  for(IOZGroupInfo ginfo : glist.getGroupInfos()){
                    String group_id = ginfo.getGroupID();
                    int old_perm = ginfo.getPerm();
                    try{
                      boolean rst = repositoryAm.getOZRepositoryAuthGroupItem().modifyItemGroupAuth(this.sID,
                        group_id,
                        catID[i]+"/"+itemName[i],
                        old_perm, clientIP);

                      rtnJson.put("perm_grant", rst);
                    } catch(Exception err) {
                      rtnJson.put("perm_grant", StringUtil.stripComment(err.getMessage()));
                    }
                  }
                }
              }
            }

            // Writing at index i keeps the result array in the same order as the req entries.
            jArr.put(i,rtnJson);
          }
        }
      }


      // Only positive error codes are remapped through the table, with default 1020201; zero
      // (success) and the -1 used when the key is absent stay as they are.
      for(int k = 0; k < jArr.length(); k++){
        JSONObject returnObj = jArr.getJSONObject(k);
        String mes = returnObj.optString("message", "");
        int errorCode = -1;
        errorCode = returnObj.optInt("errorCode", errorCode);
        if(errorCode > 0 ) {
          errorCode = this.getErrorCode(mes, messageMapHash, 1020201); // 에러
          returnObj.put("errorCode", errorCode);
        }
      }

      // The top-level status is 200 even when entries failed; the outcome of each entry is in
      // result.
      rvJson.put("result", jArr);
      rvJson.put("status", 200);
      rvJson.put("errorCode", 0);
      rvJson.put("message", "");
    } catch (Exception e) {
      log.error(e);
      // Reached when the request as a whole fails, for example on a parse error, a missing or
      // malformed q field, or a missing required key.
      int ex = this.getErrorCode(e, messageMapHash, 1020201);
      try{
        rvJson.put("status", 500);
        rvJson.put("errorCode", ex);
        rvJson.put("message", e.getMessage());
      }catch(JSONException e1){}
    }
    finally {
      // Closing is attempted for every slot; a null slot raises an exception that the empty catch
      // absorbs, so the loop goes on.
      if(iss != null) {
        for(InputStream is : iss) {
          try {
            is.close(); is = null;
          } catch(Exception e) {}
        }
      }
      // The streams are closed first, so the files they read are no longer open when the temporary
      // directory is deleted; this runs on success and on failure.
      FileUtil.deleteDirectory(new File(uploadTmpDir));
    }
    return rvJson.toString();
  }

  /**
   * 아이템 수정
   */
  public String modifyItem(OZHttpServletRequest iRequest) {
    // Expects a JSON body with iID, iName, comment, pID and desc; the item may be renamed, moved
    // to another category, or both.
    String clientIP = iRequest.getRemoteAddr();
    String body = this.getBody(iRequest);

    JSONObject rvJson = new JSONObject();
    Hashtable<String, Integer> messageMapHash = new Hashtable<String, Integer>();
    messageMapHash.put("Item ID" , 1020223);
    messageMapHash.put("New ItemName" , 1020224);
    messageMapHash.put("name can not contain" , 1020225);
    messageMapHash.put("not permission by item" , 1020221);
    messageMapHash.put("already exists" , 1020202);
    messageMapHash.put("not found" , 1020222);
    messageMapHash.put("WRITE permission" , 1010424);
    messageMapHash.put("Same item name exist", 1020202);
    messageMapHash.put("The file extension is not supported. Please upload only files with allowed extensions.", 1020229);

    try{
      JSONObject infos = new JSONObject(body);

      this.validParameterEx(infos, new String[]{"iID","iName","comment","pID"});
      String itemID = infos.getString("iID");
      String itemName = infos.getString("iName");
      String comment = infos.getString("comment");
      String parentID = infos.getString("pID");
      String desc = infos.getString("desc");

      if(StringUtil.isEmpty(itemID)){
        throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
      }

      if(StringUtil.isEmpty(parentID)){
        throw new WebConsoleException(1020312, "empty value not allowed as an variable: pID");
      }

      if(StringUtil.isEmpty(itemName)){
        throw new WebConsoleException(1020224, "empty value not allowed as an variable: iName");
      }

      // Only the new name's bytes in the default charset are measured here, against the same 255
      // limit used in createItem.
      if(itemName.getBytes().length > 255){
        throw new WebConsoleException(1020219, "Full path(Category Name + Item Name) is too long.");
      }

      OZRepositoryAdapterManager repositoryAm = OZRepositoryAdapterFactory.getInstance();
      IOZRepositoryItem item = repositoryAm.getOZRepository().getRepositoryItem();
      IOZRepositoryCategory cate = repositoryAm.getOZRepository().getRepositoryCategory();


      // The extension of the new name is checked before the item is even looked up.
      if(!repositoryAm.isAllowedExtension(itemName)){
        throw new OZRepositoryException(1020229, "The file extension is not supported. Please upload only files with allowed extensions.");
      }

      IOZItemInfo iteminfo = item.getItemInfo(this.sID, itemID);

      if(iteminfo == null){
        throw new WebConsoleException(1020222, "Can not find specified item:" + itemID);
      }

      String newID = itemID;
      // Renaming happens only when the name differs and may return a new ID; otherwise only the
      // description is updated and the ID stays the same.
      if (!iteminfo.getItemName().equals(itemName)) {
        newID = ((OZRepositoryItem)item).modifyItem(this.sID, itemID, itemName, comment, desc, clientIP);
      } else {
        item.modifyItemDesc(this.sID, itemID, desc);
      }

      // The move uses newID because a rename above may have changed the item's ID.
      if(!iteminfo.getCategoryID().equals(parentID)){ //category id 가 다른 경우에만 transfer
        try{
          boolean rtn_bool = ((OZRepositoryCategory)cate).transferItem(this.sID, new String[]{newID}, parentID, clientIP);
        }catch(Exception ex){
          // The exception is rethrown unchanged so the outer catch maps it; the transfer's return
          // value is not used.
          throw ex;
        }
      }
      rvJson.put("id", newID);
      rvJson.put("status", 200);
      rvJson.put("errorCode", 0);
      rvJson.put("message", "");
    } catch (Exception e) {
      log.error(e);
      // Failures not matched by the table fall back to 1020203.
      int ex = this.getErrorCode(e, messageMapHash, 1020203);
      try{
        rvJson.put("status", 500);
        rvJson.put("errorCode", ex);
        rvJson.put("message", e.getMessage());
      }catch(JSONException e1){}
    }
    return rvJson.toString();
  }

  public String deleteItem(OZHttpServletRequest iRequest){
    String clientIP = iRequest.getRemoteAddr();
    // The comment comes from a request parameter while the item list comes from the body; a
    // missing or empty comment becomes "".
    String comment = this.getParameter(iRequest, "comment");
    if(StringUtil.isEmpty(comment)){
        comment = "";
    }

    String body = this.getBody(iRequest);

    JSONObject rvJson = new JSONObject();

    Hashtable<String, Integer> messageMapHash = new Hashtable<String, Integer>();
    messageMapHash.put("not permission by item" , 1020221);

    try{
      // Asks the JVM for a garbage collection before the repository work; the JVM may ignore the
      // request.
      Runtime.getRuntime().gc();
      JSONObject infos = new JSONObject(body);

      this.validParameter(infos.getJSONArray("req"), new String[]{"iID", "isDestroy"});
      IOZRepositoryItem item = OZRepositoryAdapterFactory.getInstance().getOZRepository().getRepositoryItem();

      JSONArray iIDs = infos.getJSONArray("req");
      String[] itemID = new String[iIDs.length()];
      boolean[] isDestroy = new boolean[iIDs.length()];
      int[] errCode = new int[itemID.length];
      String[] errMsg = new String[itemID.length];

      for(int i=0;i<iIDs.length();i++){
        JSONObject iJson = iIDs.getJSONObject(i);
        // Each ID is URL-decoded as UTF-8, e.g. "%2Fa%2Fr" becomes "/a/r" and "+" becomes a space.
        itemID[i] = URLDecoder.decode(iJson.getString("iID"),"UTF-8");
        isDestroy[i] = iJson.getBoolean("isDestroy");

        // Any empty ID aborts the whole request before anything is deleted.
        if(StringUtil.isEmpty(itemID[i])){
          throw new WebConsoleException(1020223, "empty value not allowed as an variable: iID");
        }
      }

      // One batch call for all IDs; rtnBool, errCode and errMsg are read by the same index as
      // itemID.
      boolean[] rtnBool = ((OZRepositoryItem)item).deleteItem(
          this.sID, itemID, isDestroy, comment, errCode, errMsg, clientIP);

      JSONArray jArr = new JSONArray();
      JSONObject jForDelete = null;
      for(int i=0; i<itemID.length; i++) {
        jForDelete = new JSONObject();
        jForDelete.put("isResult", rtnBool[i]);
        jForDelete.put("errorCode", errCode[i]);
        // The text is stored under errorMsg, so the loop below reads an empty "message" and
        // getErrorCode gets an empty string for each entry.
        jForDelete.put("errorMsg", StringUtil.stripComment(errMsg[i]));
        jArr.put(i,jForDelete);
      }

      for(int k = 0; k < jArr.length(); k++){
        JSONObject returnObj = jArr.getJSONObject(k);

        String mes = returnObj.optString("message", "");
        int errorCode = -1;
        errorCode = returnObj.optInt("errorCode", errorCode);
        // Positive codes are remapped with default 1020201, and the only fragment with its own
        // code is the missing item permission.
        if(errorCode > 0 ) {
          errorCode = this.getErrorCode(mes, messageMapHash, 1020201); // 에러
          returnObj.put("errorCode", errorCode);
        }
      }

      rvJson.put("result", jArr);
      rvJson.put("status", 200);
      rvJson.put("errorCode", 0);
      rvJson.put("message", "");
    } catch (Exception e) {
      log.error(e);
      // Failures of the whole request that the table does not match fall back to 1020205.
      int ex = this.getErrorCode(e, messageMapHash, 1020205);
      try{
        rvJson.put("status", 500);
        rvJson.put("errorCode", ex);
        rvJson.put("message", e.getMessage());
      }catch(JSONException e1){}
    }

    return rvJson.toString();
  }

  //테스트용.
  public static void main(String[] args) throws Throwable{
    // Parses a fixed body whose req array holds cName and pcID pairs and prints each pair
    // tab-separated; it touches neither the repository nor the servlet objects.
    String body = "{\"req\": [{\"cName\": \"cname1\",\"pcID\": \"pcid1\"},{\"cName\": \"cname2\",\"pcID\": \"pcid2\"},{\"cName\": \"cname3\",\"pcID\": \"pcid3\"}],\"comment\": \"\"}";
    JSONObject infos = new JSONObject(body);
    JSONArray cNames = infos.getJSONArray("req");
    String[] catName = new String[cNames.length()];
    String[] parentCat = new String[cNames.length()];


    for(int i=0;i<cNames.length();i++){
      JSONObject cJson = cNames.getJSONObject(i);
      catName[i] = cJson.getString("cName");
      parentCat[i] = cJson.getString("pcID");
      System.out.println("cName=" + catName[i] + "\t pcid=" + parentCat[i]);
    }

  }
}
