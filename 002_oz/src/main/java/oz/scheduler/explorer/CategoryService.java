/*
 * Lists, creates and removes category folders under one of two roots chosen by a type string: the
 * external program directory when type equals "external" ignoring case, otherwise the export
 * repository. The export repository is the local repository root dir when PropertiesManager has no
 * storage manager, and the storage manager itself when it has one, reached through FileWapper or
 * FileWapperManager with "/"-joined paths. Every public method returns a JSONObject with status
 * 200 and errorCode 0 on success, or status 500, the exception message and a method-specific
 * errorCode when any step throws. Local paths go through StringUtil.checkPath before any listing,
 * creation or deletion.
 */
package oz.scheduler.explorer;

import com.ralreto.log4oz.OZLog;

import java.io.File;

import oz.framework.log.OZLogManager;
import oz.scheduler.FileWapperManager;
import oz.scheduler.LocalFileManager;
import oz.scheduler.file.FileWapper;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 *********************
 * 카테고리 정보(폴더트리)를 Export파일저장소에서 가져오는 클래스
 * 
 * @desc 
 *      카테고리의 하위 폴더 정보를 Export파일저장소 또는 External 프로그램 폴더에서 가져온다
 *      또한, 카테고리를 생성, 삭제할 수 있다
 *      
 *********************
 */
public class CategoryService extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Category");    

    /**
     * Only this value, matched ignoring case, selects the external program directory; any other
     * type string, including exportType, falls through to the export repository branch.
     */
    private static String externalType = "external";

    private static String exportType = "export";

    /**
     * Returns only the immediate child directories of category, one JSON node each, with id and
     * name both set to the inherited getName result for the child and pID set from the child's
     * parent folder. Files are skipped and no root node is added, unlike the tree listing. A null
     * type throws in equalsIgnoreCase and yields status 500 with errorCode 1041301.
     */
    public JSONObject listSubdirectories(String category, String type) {
        JSONObject result = new JSONObject();
        JSONArray data = null;
        
        try {
            FileWapper wapper = null;
            String parentPackage = null;
            
            if (type.equalsIgnoreCase(externalType)) {
                parentPackage = PropertiesManager.getExternalProgramDir();
                wapper = new FileWapper(null, parentPackage, category);
                StringUtil.checkPath(parentPackage, category);
            } else { // "export" or default
                if (PropertiesManager.getStorageManager() == null) {
                    parentPackage = PropertiesManager.getRepositoryRootDir();
                    wapper = new FileWapper(null, parentPackage, category);
                    StringUtil.checkPath(parentPackage, category);
                } else {
                    // With a storage manager, the category is resolved by the storage-backed
                    // FileWapper instead of under a local root dir.
                    wapper = new FileWapper(PropertiesManager.getStorageManager(), category, true);
                }   
            }

            // The category folder's own name is passed with each child to getName and
            // getParentName.
            String prefix = wapper.getName();
            data = new JSONArray();
            
            for (FileWapper sub : wapper.listFiles()) {
                if (sub.isDirectory()) {
                    JSONObject tree = new JSONObject();
                    String id = getName(sub, prefix);
                    tree.put("id", id);
                    tree.put("name", id);
                    tree.put("pID", getParentName(sub.getParentFile(), prefix));
                    data.put(tree);
                }
            }

            // The four keys are written only after the whole listing succeeds, so a failure
            // partway through the loop leaves no partial "result" in the response.
            result.put("result", data);
            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", 1041301);
            } catch (JSONException e1) {}
        }
        
        return result;
    }


    /**
     *===================
     * 카테고리를 생성한다 
     *===================
     */
    
    public JSONObject createDirectory(String strArg) {
        JSONObject result = new JSONObject();
        String msg = "";
        String parent = ""; 
        String type = ""; 
        
        try {
            // strArg must be JSON object text with string keys parent, cname and type; a missing
            // key or malformed text throws here and goes to the catch.
            JSONObject arg = new JSONObject(strArg);
            parent = arg.getString("parent");
            String category = arg.getString("cname");
            type = arg.getString("type");
            
            // Local roots use the platform separator; the storage branch below rebuilds the path
            // with "/" instead.
            String path = parent + File.separator + category;
            LocalFileManager manager = null;
            if (type.equalsIgnoreCase(externalType)) {
                manager = new LocalFileManager();
                StringUtil.checkPath(PropertiesManager.getExternalProgramDir(), path);
                manager.createDirectory(PropertiesManager.getExternalProgramDir(), path);
                logger.info("[Directory : " + path + "] Directory is created.");
            } else {
                if (PropertiesManager.getStorageManager() == null) {
                    manager = new LocalFileManager();
                    StringUtil.checkPath(PropertiesManager.getRepositoryRootDir(), path);
                    manager.createDirectory(PropertiesManager.getRepositoryRootDir(), path);
                } else {
                    // A parent of "/" means the storage root, so it is dropped instead of
                    // producing a leading slash; e.g. parent "/" and cname " Sales " give "Sales",
                    // while parent "reports/daily" and cname "Sales" give "reports/daily/Sales".
                    // Only cname is trimmed.
                    if (parent.equalsIgnoreCase("/")) {
                        path = category.trim();                       
                    } else {
                        path = parent + "/" + category.trim();   
                    }
                    
                    FileWapperManager fWm = new FileWapperManager();
                    fWm.createDirectory(path);
                }
                logger.info("[Directory : " + path + "] Directory is created.");
            }

            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                result.put("status", 500);
                result.put("message", e.getMessage());

                // Pairs the exception message text "Directory already exists" with errorCode
                // 1041305; getErrorCode receives this table, the exception and 1041303 as the
                // fallback code.
                JSONObject map = new JSONObject();
                map.put("Directory already exists", 1041305);
                
                result.put("errorCode", getErrorCode(map, e, 1041303));
            } catch (JSONException e1) {}
        }

        return result;
    }

    /**
     *===================
     * 카테고리를 삭제한다                        
     *===================
     */
    public JSONObject removeDirectory(String strArg) {
        JSONObject result = new JSONObject();
        String msg = "";
        String type = ""; 
        
        try {
            JSONObject arg = new JSONObject(strArg);
            // The category key is "name" here but "cname" in createDirectory; parent and type are
            // read the same way.
            String category = arg.getString("name");
            type = arg.getString("type");
            String parent = arg.getString("parent");
            
            String path = parent + File.separator + category;
            LocalFileManager manager = null;
            if (type.equalsIgnoreCase(externalType)) {
                manager = new LocalFileManager();
                StringUtil.checkPath(PropertiesManager.getExternalProgramDir(), path);
                manager.deleteDirectory(PropertiesManager.getExternalProgramDir(), path, true);
                // Logs only the category name, not the joined path.
                logger.info("[Directory : " + category + "] Directory is removed.");
            } else {      
                if (PropertiesManager.getStorageManager() == null) {
                    manager = new LocalFileManager();
                    StringUtil.checkPath(PropertiesManager.getRepositoryRootDir(), path);
                    manager.deleteDirectory(PropertiesManager.getRepositoryRootDir(), path, true);
                } else {
                    FileWapperManager fWm = new FileWapperManager();
                    // Same "/" handling as createDirectory: parent "/" and name "Old" give "Old",
                    // and parent "reports" gives "reports/Old". Unlike create, the name is not
                    // trimmed here. The true flag is passed to both delete calls alike.
                    fWm.deleteDirectory(parent.equalsIgnoreCase("/") ? category : parent + "/" + category, true);
                }
                logger.info("[Directory : " + category + "] Directory is removed.");
            }
            
            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                result.put("status", 500);
                result.put("message", e.getMessage());

                // Two message texts get their own codes: 1041307 for a target that is not a
                // directory and 1041306 for a missing one. Any other failure is resolved by
                // getErrorCode with 1041304 passed in.
                JSONObject map = new JSONObject();
                map.put("Specified directory is not a 'Directory'", 1041307);
                map.put("Directory doesn't exist", 1041306);

                result.put("errorCode", getErrorCode(map, e, 1041304));
            } catch (JSONException e1) {}
        }

        return result;
    }

}
