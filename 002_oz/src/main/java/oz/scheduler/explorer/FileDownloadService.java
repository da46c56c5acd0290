/*
 * Resolves the file a client asked to download, by type, to a local java.io.File and returns its
 * absolute path in a Hashtable of strings. The external type reads from the external program dir.
 * Otherwise the repository root is used directly, or, when a storage manager exists, the file
 * comes from FileWapperManager.exportToTempFile. Success sets result "true", errorCode "0" and
 * fileName to the absolute path; any exception sets result "false", errMsg to its message, an
 * empty fileName and errorCode "1041102", without logging.
 */
package oz.scheduler.explorer;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.Writer;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.FileWapperManager;
import oz.scheduler.LocalFileManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

/**
 *******************************
 * 다운로드할 파일의 절대 경로를 찾아 반환하는 클래스
 *********************
 */
public class FileDownloadService extends BaseConfigHandler {

    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Download");

    private static String externalType = "external";

    /**
     * strArg must carry parent, fileName and type as strings; every value in the returned table is
     * a string, including errorCode.
     */
    public Hashtable prepareDownload(String strArg) {
        Hashtable ht = new Hashtable();
        Writer out = null;

        String msg = "";
        try {
            JSONObject arg = new JSONObject(strArg);
            String parent = arg.getString("parent");
            String fileName = arg.getString("fileName");
            String type = arg.getString("type");
            String path = parent + File.separator + fileName;

            LocalFileManager manager = new LocalFileManager();
            FileWapperManager fWm = new FileWapperManager();
            File file = null;

            if (type.equalsIgnoreCase(externalType)) {
                StringUtil.checkPath(PropertiesManager.getExternalProgramDir(), path);
                file = manager.resolveFile(PropertiesManager.getExternalProgramDir(), path);
                logger.info("[File : " + path + "] External program file is returned.");
            } else { // "export" or default
                if (PropertiesManager.getStorageManager() == null) {
                    StringUtil.checkPath(PropertiesManager.getRepositoryRootDir(), path);
                    file = manager.resolveFile(PropertiesManager.getRepositoryRootDir(), path);
                } else {
                    // The storage path is relative, so one leading "/" is dropped: parent
                    // "/reports" becomes "reports", while "//reports" keeps one slash.
                    if (parent.startsWith("/")) {
                        parent = parent.substring(1);
                    }
                    file = fWm.exportToTempFile(PropertiesManager.getStorageManager(), parent, fileName);
                }
                logger.info("[File : " + path + "] Published file is returned.");
            }

            // The existence check covers all three branches, so a resolved but absent file still
            // ends as result "false" with a message naming the joined path.
            if (!file.exists()) {
                throw new Exception("File Not Found :" + path);
            }

            ht.put("result", "true");
            ht.put("errMsg", "");
            ht.put("fileName", file.getAbsolutePath());
            ht.put("errorCode", "0");
        } catch (Exception e) {
            ht.put("result", "false");
            ht.put("errMsg", e.getMessage());
            ht.put("fileName", "");
            ht.put("errorCode", "1041102");
            // Returning from catch gives the same table as the final return; finally still runs
            // before either.
            return ht;
        } finally {
            StreamCloser.close(out);
        }
        return ht;
    }
}
