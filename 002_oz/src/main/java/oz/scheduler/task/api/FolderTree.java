/*
 * Builds and edits the scheduler's folder view of the home directory. getFolderTree starts with a
 * fixed "/" root node and calls collectFolders, which keeps only the top-level folders that
 * hasTaskFile finds to hold a ".ozs" file somewhere below. addFolderNode then emits each kept
 * folder and walks down through it, emitting subfolders and ".ozs" files, so the result is a flat
 * array whose parent ids link the nodes into a tree. renameFile checks both paths with
 * checkInsideHome before handing them to FileMover.
 */
package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.scheduler.LocalFileManager;
import oz.scheduler.file.FileMover;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class FolderTree extends BaseConfigHandler {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskConvert");

    public FolderTree() {
        super();
    }

    /**
     * Only direct children of the root go through the hasTaskFile filter. Plain files at root
     * level are skipped, so a ".ozs" file lying directly under the root gets no node.
     */
    private void collectFolders(File dir, JSONArray resultArray, String rootPath) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory() && hasTaskFile(f)) {
                addFolderNode(f, resultArray, rootPath);
            }
        }
    }

    /**
     * The folder's own node is appended before its children, so a parent precedes its contents in
     * the array. Nested subdirectories are added without a hasTaskFile check, so an empty
     * subfolder under a kept folder still appears.
     */
    private void addFolderNode(File f, JSONArray resultArray, String rootPath) {
        JSONObject resultNode = new JSONObject();

        resultNode.put(ID, f.getName());
        resultNode.put(NAME, f.getName());

        String p = f.getParentFile().getPath();
        p = PathNormalizer.normalize(p);
        // This assumes the normalized parent path begins with rootPath. With root "/home/x" and
        // parent "/home/x/a", the result is "/a". A parent equal to the root gives "", which
        // becomes "/".
        p = p.substring(rootPath.length());

        // Example with root "/home/x": folder "/home/x/a/b" leaves the remainder "/a", so its
        // parent id is the bare name "a". Folder "/home/x/a" leaves "", so it hangs under the "/"
        // root node.
        if (StringUtil.isEmpty(p)) {
            p = "/";
        } else {
            p = f.getParentFile().getName();
        }

        resultNode.put(PARENT_ID, p);

        resultArray.put(resultNode);

        for (File c : f.listFiles()) {
            if (c.isDirectory()) {
                addFolderNode(c, resultArray, rootPath);
            } else {
                if (c.getName().endsWith(".ozs")) {
                    resultNode = new JSONObject();

                    resultNode.put(ID, c.getName());
                    resultNode.put(NAME, c.getName());

                    p = c.getParentFile().getPath();
                    p = PathNormalizer.normalize(p);
                    p = p.substring(rootPath.length());

                    // A folder's id is its bare name, so below the root a file's parent id is
                    // the bare name of the folder that holds it.
                    if (p.startsWith("/")) {
                        // A remainder of just "/" becomes empty here and so maps to the root id.
                        p = p.substring(1);
                    }

                    if (StringUtil.isEmpty(p)) {
                        p = "/";
                    } else {
                        p = c.getParentFile().getName();
                    }

                    resultNode.put(PARENT_ID, p);

                    resultArray.put(resultNode);
                }
            }
        }
    }

    /**
     * Both paths are resolved against home and made canonical, which removes "." and ".."
     * segments, so "../other" is refused. Path.startsWith compares whole name elements, so
     * "/home/xy" does not count as inside "/home/x".
     */
    private static void checkInsideHome(String path) throws IOException {
        File root = new File(LocalFileManager.resolveHomePath("/")).getCanonicalFile();
        File target = new File(LocalFileManager.resolveHomePath(path)).getCanonicalFile();
        if (!target.toPath().startsWith(root.toPath())) {
            throw new IOException("Invalid file path: " + path);
        }
    }

    /**
     * Depth-first search. A direct ".ozs" match returns at once. The recursive call is written
     * before "|| hasSub", so it still runs for every later subdirectory after an earlier one
     * returned true.
     */
    private boolean hasTaskFile(File f) {
        boolean hasSub = false;

        for (File c : f.listFiles()) {
            if (c.isDirectory()) {
                hasSub = hasTaskFile(c) || hasSub;
            } else {
                if (c.getName().endsWith(".ozs")) {
                    return true;
                }
            }
        }

        return hasSub;
    }

    /**
     * If the home directory does not exist the reply is still status 200, holding only the "/"
     * node. On failure the "result" key is absent and errorCode is 1040701.
     */
    public JSONObject getFolderTree() {
        JSONObject mainNode = new JSONObject();

        try {
            JSONArray resultArray = new JSONArray();
            String rootPath = LocalFileManager.resolveHomePath("/");

            File root = new File(rootPath);

            JSONObject resultNode = new JSONObject();
            resultNode.put(ID, "/");
            resultNode.put(NAME, "/");
            resultNode.put(PARENT_ID, "");

            resultArray.put(resultNode);

            if (root.exists()) {
                collectFolders(root, resultArray, rootPath);
            }

            mainNode.put("result", resultArray);
            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());
                mainNode.put("errorCode", 1040701);
            } catch (JSONException e1) {
            }
        }

        return mainNode;
    }

    /**
     * Expects JSON with "oldFilePath" and "newFilePath". A missing key or a path outside home
     * throws before any move, which gives status 500 and errorCode 1040702.
     */
    public JSONObject renameFile(String input) {
        JSONObject mainNode = new JSONObject();
        try {
            JSONObject inputObj = new JSONObject(input);

            String oldPath = inputObj.getString("oldFilePath");
            String newPath = inputObj.getString("newFilePath");

            checkInsideHome(oldPath);
            checkInsideHome(newPath);

            FileMover.move(oldPath, newPath);

            mainNode.put("status", 200);
            mainNode.put("message", "");
            mainNode.put("errorCode", 0);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            try {
                mainNode.put("status", 500);
                mainNode.put("message", e.getMessage());
                mainNode.put("errorCode", 1040702);
            } catch (JSONException e1) {
            }
        }

        return mainNode;
    }
}
