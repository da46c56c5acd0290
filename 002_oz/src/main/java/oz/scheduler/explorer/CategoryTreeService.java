/*
 * Builds a flat JSON list describing a whole folder tree under a category, for the same external
 * or export roots that CategoryService uses, with the same type and storage-manager choice.
 * listCategoryTree always starts the list with a root node whose id and name are "/" and whose pID
 * is empty. It then walks child directories depth-first through appendSubdirectories, so each node
 * is emitted before its descendants. Nodes carry id, name and pID built by the inherited getID,
 * getName and getParentName helpers, with the category folder name as prefix. Failures give status
 * 500 and errorCode 1041302.
 */
package oz.scheduler.explorer;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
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
 * 카테고리 정보(폴더트리)를 Export파일저장소에서 가져오는 클래스
 *********************
 */

public class CategoryTreeService extends BaseConfigHandler {
    private final static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".CategoryList");

    private static String externalType = "external";

    private static String exportType = "export";

    public JSONObject listCategoryTree(String category, String type) {
        JSONObject result = new JSONObject();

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
                    wapper = new FileWapper(PropertiesManager.getStorageManager(), category, true);
                }
            }

            JSONArray data = new JSONArray();
            JSONObject root = new JSONObject();
            root.put("id", "/");
            root.put("name", "/");
            root.put("pID", "");
            data.put(root);
            
            // A missing category folder is not an error: the result then holds only the "/" root
            // node.
            if (wapper.exists()) {
                String prefix = wapper.getName();

                for (FileWapper sub : wapper.listFiles()) {
                    if (sub.isDirectory()) {
                        JSONObject tree = new JSONObject();
                        tree.put("id", getID(sub, prefix));
                        tree.put("name", getName(sub, prefix));
                        tree.put("pID", getParentName(sub.getParentFile(), prefix));
                        data.put(tree);
                        
                        // Recursing right after adding a node gives pre-order; e.g. folders a, a/x
                        // and b come out as "/", a, a/x, b.
                        appendSubdirectories(data, sub, prefix, type);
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
                result.put("errorCode", 1041302);
            } catch (JSONException e1) {}
        }

        return result;
    }

    /**
     * Adds every directory below parent, at any depth, to data in the same pre-order and with the
     * same prefix; files are skipped, and recursion depth equals folder nesting depth.
     */
    private void appendSubdirectories(JSONArray data, FileWapper parent, String prefix, String type) {
        for (FileWapper child : parent.listFiles()) {
            if (child.isDirectory()) {
                JSONObject tree = new JSONObject();
                tree.put("id", getID(child, prefix));
                tree.put("name", getName(child, prefix));
                tree.put("pID", getParentName(child.getParentFile(), prefix));
                data.put(tree);
                
                appendSubdirectories(data, child, prefix, type);
            }
        }
    }

}
