/*
 * Computes relative path strings for plain files and for OZFileWapper entries, taken against the
 * parent directory, the root path given to the constructor, or a caller-supplied base. It also
 * empties directory trees recursively and reads modification times cut down to whole seconds. The
 * root is normalized once in the constructor and reused by the root-based methods. Results that
 * would be empty, or paths no longer than their base, all come back as "/".
 */
package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.framework.s3.OZS3Manager;
import oz.framework.webdav.OZWebDAVManager;

public class LocalFileHelper {
	/**
	 * Normalized root that rootRelativePath strips off and that relativePath(OZFileWapper) uses as
	 * a floor for the parent.
	 */
	private String _rootPath = "";
	
	public LocalFileHelper(String rootPath){
		super();
		_rootPath = oz.util.path.PathUtil.normalizePath(rootPath);
	}
	
	/**
	 * Returns the file's own name relative to its parent. For example, if the normalized parent is
	 * "/a/b" and the path is "/a/b/c.txt", substring(5) yields "c.txt".
	 */
	public final String relativePath(File file){
		String parentPath = file.getAbsoluteFile().getParent();
		if (parentPath == null) return "/";
		parentPath = oz.util.path.PathUtil.normalizePath(parentPath);
		String path = oz.util.path.PathUtil.normalizePath(file.getAbsolutePath());
		
		// The +1 skips the separator after the parent. A path no longer than that has no name part
		// left, so "/" is returned.
		if ((parentPath.length() + 1) >= path.length()) return "/";
		String relativePath = path.substring(parentPath.length() + 1);
		
		if (relativePath == null || "".equals(relativePath)){
			return "/";
		}
		else {
			relativePath = oz.util.path.PathUtil.normalizePath(relativePath);
			return relativePath;
		}
	}
	
	public final String relativePath(OZFileWapper file){
		String parentPath = file.getParent();
		if (parentPath == null) return "/";
		// A parent no longer than the root is replaced by the root, so the cut point never falls
		// inside the root.
		if (_rootPath.length() >= parentPath.length())	parentPath = _rootPath;
		parentPath = oz.util.path.PathUtil.normalizeParentPath(parentPath);
		String path = oz.util.path.PathUtil.normalizePath(file.getAbsolutePath());
		
		if ((parentPath.length() + 1) >= path.length()) return "/";
		
		String relativePath = null;
		// With both root and parent empty, there is no prefix to strip, so the whole path is kept.
		if (oz.util.StringUtil.isEmpty(_rootPath) && oz.util.StringUtil.isEmpty(parentPath)) 
			relativePath = path;
		else
			relativePath = path.substring(parentPath.length() + 1);
		
		if (relativePath == null || "".equals(relativePath)){
			return "/";
		}
		else {
			relativePath = oz.util.path.PathUtil.normalizePath(relativePath);
			return relativePath;
		}
	}
	
	/**
	 * Strips the root prefix by length only. The path is expected to begin with the root, but this
	 * is not checked.
	 */
	public final String rootRelativePath(File file){
		String path = oz.util.path.PathUtil.normalizePath(file.getAbsolutePath());
		if (_rootPath.length() >= path.length()) return "/";
		
		String relativePath = path.substring(_rootPath.length());
		
		if (relativePath == null || "".equals(relativePath)){
			return "/";
		}
		else {
			// If the root ends in a separator, the rest lacks a leading one. For root "/r/" and
			// path "/r/x", "x" becomes "/x".
			if (!relativePath.startsWith("/")){
				relativePath = "/" + relativePath;
			}
			relativePath = oz.util.path.PathUtil.normalizePath(relativePath);
			// Normalizing can leave an empty string, and that case is mapped back to "/".
			if ("".equals(relativePath))
				relativePath = "/";
			
			return relativePath;
		}
	}


	public final String rootRelativePath(OZFileWapper file){
		String path = oz.util.path.PathUtil.normalizePath(file.getAbsolutePath());
		if (_rootPath.length() >= path.length()) return "/";
		
		String relativePath = path.substring(_rootPath.length());
		
		if (relativePath == null || "".equals(relativePath)){
			return "/";
		}
		else {
			if (!relativePath.startsWith("/")){
				relativePath = "/" + relativePath;
			}
			relativePath = oz.util.path.PathUtil.normalizePath(relativePath);
			if ("".equals(relativePath))
				relativePath = "/";
			
			return relativePath;
		}
	}
	
	/**
	 * Works like rootRelativePath, but uses the caller's normalized base instead of the stored
	 * root.
	 */
	public final String relativePathFrom(String from, File file){
		from = oz.util.path.PathUtil.normalizePath(from);
		String path = oz.util.path.PathUtil.normalizePath(file.getAbsolutePath());
		if (from.length() >= path.length()) return "/";
		
		String relativePath = path.substring(from.length());
		
		if (relativePath == null || "".equals(relativePath)){
			return "/";
		}
		else {
			if (!relativePath.startsWith("/")){
				relativePath = "/" + relativePath;
			}
			relativePath = oz.util.path.PathUtil.normalizePath(relativePath);
			if ("".equals(relativePath))
				relativePath = "/";
			
			return relativePath;
		}
	}
	
	/**
	 * Deletes everything under dir but leaves dir itself. Recursion clears each subdirectory
	 * before its own delete. The first failure throws, and entries deleted before it stay deleted.
	 */
	public final void deleteContents(OZWebDAVManager webDAVManager, OZS3Manager s3Manager, OZFileWapper dir) 
	throws IOException {
        String errors = "[Sub-Directory : " ;
        String path = dir.getPath();
        String[] list = dir.list();
        if (list==null) {
        	errors += path +"] This pathname does not denote a directory, or an I/O error occurs." ;
        	throw new IOException (errors);
        }
        for (int i=0; i<list.length; i++) {
        	OZFileWapper entry = new OZFileWapper(webDAVManager, s3Manager, path,list[i]);
            boolean isDirectory = entry.isDirectory();
            // Symbolic-link directories are not entered, so only the link is removed and not its
            // target's contents. An entry whose getFile() is null is recursed into without any
            // link check.
            if (isDirectory && (entry.getFile() == null || !Files.isSymbolicLink(entry.getFile().toPath())))
                deleteContents(webDAVManager, s3Manager, entry);
            if (!entry.delete()) {
                if (isDirectory)
                    errors += path +"] Removing sub-directory failed.\n check if the directory is used by another process" ;
                else
                    errors = "[File : " + entry.getPath() +"] Removing file failed.\n check if the file is used by another process" ;
            	throw new IOException (errors);
            }
        }
    }

	/**
	 * Local-file version of the recursive delete, with the same order, the same link rule and the
	 * same stop on the first failure.
	 */
	public final void deleteContents(File dir) throws IOException {
        String errors = "[Sub-Directory : " ;
        String path = dir.getPath();
        String[] list = dir.list();
        if (list==null) {
        	errors += path +"] This pathname does not denote a directory, or an I/O error occurs." ;
        	throw new IOException (errors);
        }
        for (int i=0; i<list.length; i++) {
            File entry = new File(path,list[i]);
            boolean isDirectory = entry.isDirectory();
            if (isDirectory && !Files.isSymbolicLink(entry.toPath()))
                deleteContents(entry);
            if (!entry.delete()) {
                if (isDirectory)
                    errors += path +"] Removing sub-directory failed.\n check if the directory is used by another process" ;
                else
                    errors = "[File : " + entry.getPath() +"] Removing file failed.\n check if the file is used by another process" ;
            	throw new IOException (errors);
            }
        }
    }

    /**
     * Drops the milliseconds below a whole second. For example, 1234567 ms gives 1234 and then
     * 1234000. A null or missing file throws E_10606032.
     */
    public static long getLastModifiedSeconds(final File file) throws OZRepositoryException {

        if(file == null || !file.exists()) {
            throw new OZRepositoryException(OZRepositoryException.E_10606032,
                    "Can't find file in system repository.");
        }
        return ((file.lastModified() / 1000) * 1000);
    }

    /**
     * Same whole-second truncation for a wrapped file, and the same exception when it is null or
     * does not exist.
     */
    public static long getLastModifiedSeconds(final OZFileWapper file) throws OZRepositoryException {

        if(file == null || !file.exists()) {
            throw new OZRepositoryException(OZRepositoryException.E_10606032,
                    "Can't find file in system repository.");
        }
        return ((file.lastModified() / 1000) * 1000);
    }

}
