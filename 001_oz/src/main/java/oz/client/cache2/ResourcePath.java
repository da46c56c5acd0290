/*
 * Describes one item through public fields: its display data, its folder and file name, and where
 * it lives, meaning connection settings and local or archived locations. Instances are filled
 * field by field, and the copy constructor copies every field. The path helpers build
 * slash-separated paths from the directory and file, or from the category and item name.
 */
package oz.client.cache2;

import app.core.OZ;

/**
 * Virtual file descriptor
 *
 */
public class ResourcePath {
    public String name;
    public String title;
    public String author;
    public String summary;
    public int index;
    public String folder;
    public String parent;
    public String directory;
    public String file;
    public String extension;
    public String mime;
    public String alias;

    /** Where the item is found: the repository connection and the local or archived copies. */
    public String connType;
    public String serverHost;
    public int serverPort;
    public String serverUrl;
    public String userName;
    public String password;
    public String category;
    public String itemName;
    public String localRoot;
    public String localPath;
    public String webRoot;
    public String ozpFile;

    public ResourcePath() {
        this(null);
    }

    /**
     * With null, every string becomes empty and every number zero, so a default instance works
     * with getPath, which calls equals and length on directory. Otherwise each field is assigned
     * from other.
     */
    public ResourcePath(ResourcePath other) {
        if (other == null) {
            name = "";
            title = "";
            author = "";
            summary = "";
            index = 0;
            folder = "";
            parent = "";
            directory = "";
            file = "";
            extension = "";
            mime = "";
            alias = "";
            connType = "";
            serverHost = "";
            serverPort = 0;
            serverUrl = "";
            userName = "";
            password = "";
            category = "";
            itemName = "";
            localRoot = "";
            localPath = "";
            webRoot = "";
            ozpFile = "";
        } else {
            name = other.name;
            title = other.title;
            author = other.author;
            summary = other.summary;
            index = other.index;
            folder = other.folder;
            parent = other.parent;
            directory = other.directory;
            file = other.file;
            extension = other.extension;
            mime = other.mime;
            alias = other.alias;
            connType = other.connType;
            serverHost = other.serverHost;
            serverPort = other.serverPort;
            serverUrl = other.serverUrl;
            userName = other.userName;
            password = other.password;
            category = other.category;
            itemName = other.itemName;
            localRoot = other.localRoot;
            localPath = other.localPath;
            webRoot = other.webRoot;
            ozpFile = other.ozpFile;
        }
    }

    /**
     * Returns the full path of the file, starting with a slash
     */
    public String getPath() {
        // For file "a.txt": directory "/" gives "/a.txt", "/docs" gives "/docs/a.txt", and "docs"
        // gets a slash in front, also giving "/docs/a.txt".
        if (directory.equals("/")) {
            return "/" + file;
        } else if ((directory.length() > 0) && (directory.charAt(0) == '/')) {
            return directory + "/" + file;
        } else {
            return "/" + directory + "/" + file;
        }
    }

    /**
     * The path of the item below a root: "/" + category + "/" + item name, or "/" + item name
     * when there is no category.
     */
    public String relativePath() {
        // A null, empty or "/" category falls back to the item name alone. Otherwise a leading
        // slash is added when it is missing, and OZ.replaceText turns "//" into "/". For example,
        // category "reports/" and item "q1" give "/reports//q1" before that replacement.
        if (category == null || category.length() == 0 || category.equals("/")) {
            return "/" + itemName;
        }
        return OZ.replaceText((category.charAt(0) == '/' ? "" : "/") + category + "/" + itemName, "//", "/");
    }

    /**
     * Converts folder path and file name to OZP URL
     */
    static public String toOzpUrl(String path, String fileName) {
        String fullPath = "";
        if (path.equals("/")) {
            fullPath = "/" + fileName;
        } else {
            fullPath = path + "/" + fileName;
            // When path starts with a slash, OZ.safeSubstring cuts from index 1, which drops that
            // leading slash before the scheme is added.
            if ((path.length() > 0) && (fullPath.charAt(0) == '/')) {
                fullPath = OZ.safeSubstring(fullPath, 1, fullPath.length() - 1);
            }
        }

        fullPath = OZ.replaceText(fullPath, "//", "/");
        return "ozp://" + fullPath;
    }

    /**
     * Joins folder path and file name
     */
    static public String joinPath(String path, String fileName) {
        String fullPath = "";
        // Same steps as toOzpUrl without the scheme, so "/docs" loses its leading slash while "/"
        // yields "/a.txt".
        if (path.equals("/")) {
            fullPath = "/" + fileName;
        } else {
            fullPath = path + "/" + fileName;
            if ((path.length() > 0) && (fullPath.charAt(0) == '/')) {
                fullPath = OZ.safeSubstring(fullPath, 1, fullPath.length() - 1);
            }
        }

        return OZ.replaceText(fullPath, "//", "/");
    }
}
