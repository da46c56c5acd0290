/*
 * Lists and deletes published files in the export repository. That repository is the repository
 * root dir when PropertiesManager has no storage manager, and otherwise the storage manager
 * reached through FileWapper with leading-slash-stripped paths. listPublishedFiles reports the
 * plain files of one folder with name, size and formatted modification time, and
 * deletePublishedFiles removes a list of named files from one folder. Both return status 200 with
 * errorCode 0, or status 500 with the message and errorCode 1041101 or 1041103.
 */
package oz.scheduler.explorer;

import com.ralreto.log4oz.OZLog;

import java.text.SimpleDateFormat;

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
 *******************************
 * Published File 목록을 조회하고 삭제하는 클래스
 *********************
 */
public class PublishedFileService extends BaseConfigHandler {
    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ExportFile");

    public JSONObject listPublishedFiles(String folder) {
        JSONObject result = new JSONObject();

        try {
            FileWapper wapper_error = new FileWapper(PropertiesManager.getStorageManager(), folder, true);

            FileWapper wapper = null;
            if (PropertiesManager.getStorageManager() == null) {
                String parentPackage = PropertiesManager.getRepositoryRootDir();
                wapper = new FileWapper(null, parentPackage, folder);
                StringUtil.checkPath(parentPackage, folder);
            } else {
                // Storage paths are relative, so one leading "/" is removed: folder "/daily"
                // becomes "daily".
                if (folder.startsWith("/")) {
                    folder = folder.substring(1);
                }
                wapper = new FileWapper(PropertiesManager.getStorageManager(), folder, true);
            }

            JSONArray data = new JSONArray();

            // A folder that does not exist gives an empty result array and status 200, not an
            // error.
            if (wapper.exists()) {
                String prefix = wapper.getName();
                FileWapper[] children = wapper.listFiles();
                // Same format as the external file listing: JVM default time zone and seconds
                // precision, from the lastModified value.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (FileWapper child : children) {
                    if (!child.isDirectory()) {
                        JSONObject tree = new JSONObject();
                        tree.put("name", getName(child, prefix));
                        tree.put("fileSize", child.length());
                        tree.put("updateTime", sdf.format(child.lastModified()));
                        data.put(tree);
                    }
                }
            }

            result.put("result", data);
            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", 1041101);
            } catch (JSONException e1) {}
        }

        return result;
    }

    public JSONObject deletePublishedFiles(String strArg) {
        JSONObject result = new JSONObject();

        try {
            JSONObject arg = new JSONObject(strArg);
            String parent = arg.getString("parent");
            // fileName must be a JSON array of strings; it is copied into a String[] that both
            // branches use.
            JSONArray array = arg.getJSONArray("fileName");

            String fileName[] = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                fileName[i] = array.getString(i);
            }

            FileWapper wapper_error = new FileWapper(PropertiesManager.getStorageManager(), parent, true);

            if (PropertiesManager.getStorageManager() == null) {
                LocalFileManager manager = new LocalFileManager();
                // The local branch passes parent and the names unchanged to
                // LocalFileManager.deleteFiles.
                manager.deleteFiles(PropertiesManager.getRepositoryRootDir(), parent, fileName);
            } else {
                FileWapperManager fWm = new FileWapperManager();
                if (parent.startsWith("/")) {
                    parent = parent.substring(1);
                }
                // Each file is deleted on its own after trimming parent and name. If one delete
                // throws, files earlier in the array stay deleted and later ones are not
                // attempted, and the response is then status 500 with errorCode 1041103.
                for (int i = 0; i < fileName.length; i++) {
                    FileWapper file = new FileWapper(PropertiesManager.getStorageManager(), parent.trim(), fileName[i].trim());
                    file.delete();
                }
            }

            // With a storage manager, the logged parent is the slash-stripped one.
            logger.info("[Directory : " + parent + ", File[" + fileName.length + "]] Published files are removed.");

            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            try {
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", 1041103);
            } catch (JSONException e1) {}
        }

        return result;
    }

}
