/*
 * Imports users and groups from a comma-separated file uploaded in a POST request, and returns one
 * JSON result entry per group or user action. The multipart upload is written to a new temp
 * folder. The first uploaded file is resolved inside that folder and read as UTF-8. Each row then
 * creates any missing groups along its path under the "pgID" parameter. It then creates the row's
 * user in the final group or, when "allowUpdate" is true and the user exists, updates and moves
 * that user. The finally block removes the temp folder whatever the outcome.
 */
package oz.webconsole.v1.repository.group;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.upload.MultipartParser;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.util.StringUtil;

public class Import extends BaseRestfulService
{
  private static final OZLog log = OZLogManager
      .getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Import");
  
  @Override
  public void call(OZHttpServletRequest req, OZHttpServletResponse resp)
  {
    // Only POST starts the import; for any other method this handler writes nothing.
    if (req.getMethod().equals("POST"))
    {
      sendAsJson(resp, userImport(req));
    }
  }
  
  /**
   * Runs the whole import and returns the JSON text instead of throwing. Any exception outside the
   * per-item catches becomes status 500, with an error code from getErrorCode that defaults to
   * 1010305.
   */
  public String userImport(OZHttpServletRequest req)
  {
    String reqIP = req.getRemoteAddr();
    InputStream inputStream = null;
    ByteArrayOutputStream baos = null;
    JSONObject json = new JSONObject();
    int status = 200;
    
    String tmpDir = System.getProperty("java.io.tmpdir");
    if (!tmpDir.endsWith(File.separator)) {
      tmpDir = tmpDir + File.separator;
    }
    
    // A millisecond timestamp under the system temp folder names this request's upload folder.
    // tmpFilePath is what the finally block deletes, and targetPath, with its trailing separator,
    // is where the parser writes the files.
    String tmpFilePath = tmpDir + System.currentTimeMillis();
    String targetPath = tmpFilePath + File.separator;
    
    String message = "";
    
    String fileContent = null;
    
    JSONArray ins = new JSONArray();
    try
    {
      MultipartParser parser = new MultipartParser();
      parser.parse(req, targetPath);
      Vector fileNameList = parser.getFileNames();
      
      Hashtable htInfo = parser.getParameters();
      String parent = (String)htInfo.get("pgID");
      // allowUpdate decides whether existing users are updated and moved; false is passed as the
      // default.
      boolean isReplace = StringUtil.parseBooleanOrDefault((String)htInfo.get("allowUpdate"), false);
      
      
      // pgID is required because every group path and every user target is built from it, so an
      // empty value aborts before the file is read.
      if (StringUtil.isEmpty(parent)) {
        throw new WebConsoleException(1010317, "empty value not allowed as an variable: " + "pgID");
      }
      // Only the first uploaded file is imported; with no file, get(0) throws and the outer catch
      // returns status 500.
      String headerTitle = (String)fileNameList.get(0);
      
      
      File uploadedFile = resolveUploadedFile(targetPath, headerTitle);
      inputStream = new FileInputStream(uploadedFile);
      // The whole file is read into memory and decoded as UTF-8.
      fileContent = new String(GzipRequestChecker.toByteArray(inputStream), "UTF-8");
      
      // Drops a leading byte order mark, if present, before splitting.
      if (fileContent.startsWith("\uFEFF")) {
        fileContent = fileContent.substring(1);
      }
      
      
      if (StringUtil.isEmpty(fileContent)) {
        fileContent = "";
      }
      // Rows may end with CRLF or bare LF.
      String[] lines = fileContent.split("\r?\n");
      
      
      OZRepositoryAdapterManager adapterFactory = OZRepositoryAdapterFactory.getInstance();
      boolean bDummy = false;
      
      IOZRepositoryGroup group = adapterFactory.getOZRepository().getRepositoryGroup();
      IOZRepositoryUser user = adapterFactory.getOZRepository().getRepositoryUser();
      
      java.util.List createdG = new ArrayList();
      
      // columns: user name, password, description, then the group path segments
      for (String line : lines) {
        String[] users = StringUtil.split(line, ",");
        
        // Rows that split into fewer than three fields are skipped and get no result entry.
        if (users.length >= 3) {
          // The fields from index 3 onward are joined with "/". A value of exactly "/" sends the
          // user straight into pgID and skips the group-creation walk.
          String groupPath = StringUtil.join(users, "/", 3).trim();
          if (!groupPath.equals("/")) {
            String pgID = (String)htInfo.get("pgID");
            // Walks the path one segment at a time from pgID, so each ancestor is checked and
            // created before its child. Example: with pgID "/" and row "bob,pw,desc,A,B" it visits
            // "/A" then "/A/B"; with pgID "/P" it visits "/P/A" then "/P/A/B".
            for (int j = 3; j < users.length; j++) {
              if (!pgID.equalsIgnoreCase("/")) {
                pgID = pgID + "/";
              }
              pgID = pgID + users[j];
              boolean isExistGroup = ((OZRepositoryGroup)group).hasTheGroup(this.sID, pgID);
              
              // Only the last segment is kept as the name, and createdG stores these bare names.
              // An existing group whose name was already created or reported earlier in this file
              // is therefore not reported again.
              String groupName = pgID.substring(pgID.lastIndexOf("/") + 1);
              if (!isExistGroup) {
                try {
                  createdG.add(groupName);
                  // The parent is the path before the last slash; for a top-level path such as
                  // "/A" this is empty and becomes "/".
                  String cPgID = pgID.substring(0, pgID.lastIndexOf("/"));
                  if (cPgID.length() == 0) {
                    cPgID = "/";
                  }
                  group.createGroup(this.sID, groupName, cPgID, "");
                  JSONObject temp = new JSONObject();
                  temp.put("name", groupName);
                  temp.put("type", "Create group");
                  temp.put("status", true);
                  temp.put("errorCode", 0);
                  temp.put("message", "");
                  ins.put(ins.length(), temp);
                  // This continue and the ones below move to the next segment, not the next row,
                  // so the row's user is still handled after the loop.
                  continue;
                } catch (OZRepositoryException ex) {
                  JSONObject temp = new JSONObject();
                  if ((ex instanceof OZRepositoryException))
                  {
                    // Repository errors are classified by message text: "permission to group"
                    // gives 1010314, "already exists" gives 1010312, and anything else gives
                    // 1010306.
                    if (ex.getMessage().indexOf("permission to group") > 0) {
                      temp.put("errorCode", 1010314);
                    } else {
                      if (ex.getMessage().indexOf("already exists") > 0) {
                        temp.put("errorCode", 1010312);
                      } else {
                        temp.put("errorCode", 1010306);
                      }
                    }
                  } else {
                    temp.put("errorCode", 1010306);
                  }
                  temp.put("name", groupName);
                  temp.put("type", "Create group");
                  temp.put("status", false);
                  temp.put("message", ex.getMessage());
                  ins.put(ins.length(), temp);
                }
                continue;
              } else if (!createdG.contains(groupName)) {
                createdG.add(groupName);
                JSONObject temp = new JSONObject();
                temp.put("name", groupName);
                temp.put("type", "Create group");
                temp.put("status", false);
                temp.put("errorCode", Integer.valueOf(1010312));
                temp.put("message", "has group");
                ins.put(ins.length(), temp);
                
                continue;
              }
              
            }
            
          }
          
          
          {
            bDummy = false;
            // Both the existence check and user creation need a name of at least two characters. A
            // shorter name leaves bDummy false, so that row produces no user entry at all.
            if (users[0].length() > 1) {
              bDummy = ((OZRepositoryUser)user).hasTheUser(this.sID, users[0]);
            }
            
            InputStream s = null;
            String gpName = "";
            String parentGID = (String)htInfo.get("pgID");
            
            // The target group is pgID itself when the row has no group fields. It is the joined
            // path alone when pgID is "/", and otherwise pgID followed directly by the joined
            // path.
            if (groupPath.equalsIgnoreCase("/")) {
              gpName = parentGID;
            } else if (parentGID.equalsIgnoreCase("/")) {
              gpName = groupPath;
            } else {
              gpName = parentGID + groupPath;
            }
            if ((!bDummy) && (users[0].length() > 1))
            {
              try
              {
                String DUMMY1 = "";
                


                // users[1] is passed as the password and gpName as the group. The description
                // column is not used here; the last argument is an empty string.
                group.createUserInGroup(this.sID, users[0], users[1], gpName, DUMMY1);
                
                JSONObject temp = new JSONObject();
                temp.put("name", users[0]);
                temp.put("type", "Create User");
                temp.put("status", true);
                temp.put("message", "");
                temp.put("errorCode", 0);
                ins.put(ins.length(), temp);
                // After a successful create, continue moves on to the next row.
                continue;
              } catch (OZRepositoryException ex) {
                JSONObject temp = new JSONObject();
                temp.put("name", users[0]);
                temp.put("type", "Create User");
                temp.put("status", false);
                temp.put("message", ex.getMessage());
                temp.put("errorCode", Integer.valueOf(1010401));
                ins.put(ins.length(), temp);
              }
              continue;
            }
            
            // Existing users are changed only when allowUpdate is true; otherwise they get no
            // entry. The password, description and transfer calls run in order, and the first
            // OZRepositoryException skips the rest. A failure after the password change leaves
            // that change applied while the entry reports failure.
            if ((isReplace == true) && (bDummy))
            {

              try
              {
                ((OZRepositoryUser)user).modifyUserPwd(this.sID, users[0], users[1], users[1], reqIP);
                
                String sDesc = users[2];
                ((OZRepositoryUser)user).modifyUserDesc(this.sID, users[0], sDesc);
                
                ((OZRepositoryGroup)group).transferUser(this.sID, users[0], gpName, reqIP);
                
                JSONObject temp = new JSONObject();
                temp.put("name", users[0]);
                temp.put("type", "Move User");
                temp.put("status", true);
                temp.put("message", "");
                temp.put("errorCode", 0);
                ins.put(ins.length(), temp);
              } catch (OZRepositoryException ex) {
                JSONObject temp = new JSONObject();
                temp.put("name", users[0]);
                temp.put("type", "Move User");
                temp.put("status", false);
                temp.put("message", ex.getMessage());
                temp.put("errorCode", Integer.valueOf(1010404));
                ins.put(ins.length(), temp);
              }
            }
          }
        }
      }
      

      // Status 200 and errorCode 0 are returned even when some entries in result failed, so
      // callers must check each entry's status.
      json.put("message", message);
      json.put("status", Integer.valueOf(status));
      json.put("result", ins);
      json.put("errorCode", Integer.valueOf(0));

    }
    catch (Exception ex)
    {

      // Any failure outside the per-item catches ends the loop, for example a missing upload or a
      // file outside the upload folder. Entries already in ins are still returned alongside status
      // 500.
      log.error(ex);
      status = 500;
      message = ex.getMessage();
      
      Hashtable ht = new Hashtable();
      


      int errorCode = getErrorCode(ex, ht, 1010305);
      
      json.put("message", message);
      json.put("status", Integer.valueOf(status));
      json.put("result", ins);
      json.put("errorCode", Integer.valueOf(errorCode));
    }
    finally
    {
      if (inputStream != null) {
        try { inputStream.close(); } catch (IOException localIOException1) {}
        inputStream = null;
      }
      if (baos != null) {
        try { baos.close(); } catch (IOException localIOException2) {}
        baos = null;
      }
      // Removes the whole per-request folder, including the uploaded file, after the stream has
      // been closed.
      FileUtil.deleteDirectory(new File(tmpFilePath));
    }
    return json.toString();
  }
  
  /**
   * Resolves the uploaded name to a canonical file and throws IOException unless it lies under the
   * canonical upload folder. Relative names are resolved against the folder, while absolute names
   * are checked as given.
   */
  private static File resolveUploadedFile(String baseDir, String fileName) throws IOException
  {
    File base = new File(baseDir).getCanonicalFile();
    File file = new File(fileName);
    if (!file.isAbsolute()) {
      file = new File(base, fileName);
    }
    file = file.getCanonicalFile();
    String basePath = base.getPath();
    // The trailing separator keeps a sibling with a shared prefix from passing: with base
    // "/tmp/123", the path "/tmp/1234/x" does not start with "/tmp/123/" and is rejected.
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    if (!file.getPath().startsWith(basePath)) {
      throw new IOException("File is outside the upload folder: " + fileName);
    }
    return file;
  }
  
  /**
   * Returns the recursive group list under "/" for the current session id, or null if any step
   * throws.
   */
  public IOZGroupInfoList getGroupList()
  {
    String path = "/";
    boolean isRecursive = true;
    IOZGroupInfoList infos;
    try
    {
      OZRepositoryAdapterManager adapterFactory = OZRepositoryAdapterFactory.getInstance();
      IOZRepository repository = adapterFactory.getOZRepository();
      IOZRepositoryGroup group = repository.getRepositoryGroup();
      
      infos = ((OZRepositoryGroup)group).getGroupInfoListInGroup(this.sID, path, isRecursive);
    } catch (Exception ex) {
      infos = null;
    }
    return infos;
  }
  
  /**
   * Prints how a joined row path splits into a parent path and a group name, using the same
   * lastIndexOf rule as the import loop, with empty parts replaced by "/".
   */
  public static void main(String[] args) {
    System.out.println(System.getProperty("\r\n"));
    String s2 = ",,,group1,group1_sub2,group1_sub2_sub1";
    String s3 = ",,,consoleGroup1";
    String U = "user124,encripted_QVJ5VVh6RE9MTHI4UlM4NWhBOENWcE16bkVJPQ==,,";
    String r = StringUtil.join(StringUtil.split("group1_sub2_user1,encripted_QVJ5VVh6RE9MTHI4UlM4NWhBOENWcE16bkVJPQ==,,group1,group1_sub2", ","), "/", 3);
    
    String groupName = "";
    String pgID = "/";
    

    pgID = r.substring(0, r.lastIndexOf("/"));
    groupName = r.substring(r.lastIndexOf("/") + 1);
    
    if (pgID.length() == 0) {
      pgID = "/";
    }
    
    if (groupName.length() == 0) {
      groupName = "/";
    }
    
    System.out.println("fullPath=" + r);
    System.out.println("groupName=" + groupName);
    System.out.println("pgID=" + pgID);
  }
}
