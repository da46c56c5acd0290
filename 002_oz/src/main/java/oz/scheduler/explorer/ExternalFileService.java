/*
 * Manages plain files in the external program directory from PropertiesManager: lists the files of
 * a folder, writes an uploaded byte array to a path, and deletes a named set of files. All three
 * work on java.io paths under that one base dir through File or LocalFileManager, with no
 * storage-manager branch. Each calls StringUtil.checkPath with the base dir and each relative path
 * before touching disk. Results are JSONObjects with status 200 and errorCode 0, or status 500
 * with the exception message and code 1041201, 1041202 or 1041203 for list, upload and delete.
 */
package oz.scheduler.explorer;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.text.SimpleDateFormat;

import oz.framework.log.OZLogManager;
import oz.scheduler.LocalFileManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 *******************************
 * External 프로그램 파일을 조회, 업로드, 삭제하는 클래스
 *********************
 */
public class ExternalFileService extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ExternalFile");

    public JSONObject listExternalFiles(String folder) {
        JSONObject result = new JSONObject();

        try {
            String parentPackage = PropertiesManager.getExternalProgramDir();
            // checkPath runs before the File is built, so any exception it throws ends the listing
            // with 1041201 before the folder is read.
            StringUtil.checkPath(parentPackage, folder);

            File file = new File(parentPackage, folder);

            JSONArray data = new JSONArray();

            // A folder that does not exist yields an empty result array with status 200. An
            // existing path that is a plain file makes listFiles return null, and the loop then
            // throws, giving status 500.
            if (file.exists()) {
                String prefix = file.getName();
                File[] children = file.listFiles();
                // Times are formatted in the JVM's default time zone with seconds precision;
                // format receives the long from lastModified, which DateFormat treats as epoch
                // milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (File child : children) {
                    // Subfolders are skipped; only files are reported, each with its byte length
                    // and modification time.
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
                result.put("errorCode", 1041201);
            } catch (JSONException e1) {}
        }

        return result;
    }

    public JSONObject uploadFile(String strArg, byte[] data) {
        JSONObject result = new JSONObject();

        try {

            JSONObject arg = new JSONObject(strArg);
            String parent = arg.getString("parent");
            String fileName = arg.getString("fileName");
            // parent and fileName are joined with the platform separator, e.g. parent "bin" and
            // fileName "run.sh" give "bin/run.sh" on Unix-like systems, and this whole relative
            // path is both checked and written under the base dir.
            String path = parent + File.separator + fileName;

            String baseDir = PropertiesManager.getExternalProgramDir();
            StringUtil.checkPath(baseDir, path);

            LocalFileManager manager = new LocalFileManager();
            manager.writeFile(baseDir, path, data);
            logger.info("[File : " + path + "] External program file is uploaded.");

            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            try {
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", 1041202);
            } catch (JSONException e1) {}
        } finally {
            try {
                if (data != null) {
                    data = null;
                }
            } catch (Exception ignore) {}
        }

        return result;
    }

    public JSONObject deleteExternalFiles(String strArg) {
        JSONObject result = new JSONObject();

        try {
            JSONObject arg = new JSONObject(strArg);
            String parent = arg.getString("parent");
            JSONArray array = arg.optJSONArray("fileName");
            
            // strArg holds parent plus a JSON array of file names under fileName; the array is
            // copied into a String[] for deleteFiles.
            String[] fileName = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                fileName[i] = array.getString(i);
            }

            String baseDir = PropertiesManager.getExternalProgramDir();
            // Every name is checked before deleteFiles is called, so if any check throws, no file
            // in the batch is deleted.
            for (int i = 0; i < fileName.length; i++) {
                StringUtil.checkPath(baseDir, parent + File.separator + fileName[i]);
            }

            LocalFileManager manager = new LocalFileManager();
            manager.deleteFiles(baseDir, parent, fileName);
            
            // The log reports only the folder and the count of names, not which files existed.
            logger.info("[Directory : " + parent + ", File[" + fileName.length + "]] Published files are removed.");

            result.put("status", 200);
            result.put("message", "");
            result.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            try {
                result.put("status", 500);
                result.put("message", e.getMessage());
                result.put("errorCode", 1041203);
            } catch (JSONException e1) {}
        }

        return result;
    }
}
