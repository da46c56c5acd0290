/*
 * Gives one file or directory a single interface whether it is on the local disk, on a WebDAV
 * server or in S3. Each constructor picks the backend once: it sets isWebDAV or isS3 and fills at
 * most one of webDAVFile, s3File and file. Every operation checks isWebDAV first, then isS3, and
 * otherwise uses the local File, passing the call straight to that object. getParentFile and the
 * listFiles methods return wrappers, so the caller stays on the same backend. renameToFile and
 * renameToDir take the wrapped object of the same kind from the target wrapper.
 */
package oz.framework.repositoryex.adapter;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.log.OZLogManager;
import oz.framework.s3.OZS3File;
import oz.framework.s3.OZS3Manager;
import oz.framework.webdav.OZWebDAVFile;
import oz.framework.webdav.OZWebDAVManager;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * File 객체를 한번 Wapper한다. 로컬 File, WebDAV 파일, S3 파일을 같은 방식으로 다룬다.
 */
public class OZFileWapper {

    // ------------------------------------------------------------------------
    // 로거 초기화
    // ------------------------------------------------------------------------
    
	public static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZFileWapper");

	/**
	 * isWebDAV is checked before isS3 in every method; the constructors that take both managers
	 * use else-if, so no constructor sets both flags.
	 */
	public boolean isWebDAV = false;
	public boolean isHistory = false;
	public String path = null;
	public String fileName = null;

	// ------------------------------------------------------------------------
	// wapping 대상 파일 객체들
	// ------------------------------------------------------------------------
	private OZWebDAVFile webDAVFile = null;
	private OZS3File s3File = null;
	/**
	 * Local target; it stays null when a remote backend is chosen, and also when a single-manager
	 * constructor gets a null manager.
	 */
	private File file = null;

	/**
	 * Defaults to false, which together with isWebDAV false selects the local File.
	 */
	public boolean isS3;

    /**
     * 로컬 파일을 감싼다.
     **/
    public OZFileWapper(File file) {
		// Neither flag is set, so every method works on this File.
		this.file = file;
	}

    /**
     * WebDAV 파일을 감싼다.
     **/
    public OZFileWapper(OZWebDAVFile webDAVFile) {
        isWebDAV = true;
        this.webDAVFile = webDAVFile;
    }
    
    /**
     * S3 파일을 감싼다.
     **/
    public OZFileWapper(OZS3File s3File) {
        isS3 = true;
        this.s3File = s3File;
    }    

	/**
	 * 생성자.
	 * @param webDAVManager
	 */
	public OZFileWapper(OZWebDAVManager webDAVManager) {

		// 1. WebDAV 사용여부를 확인한다.
		if (webDAVManager != null) {
			isWebDAV = true;
		} else {
			// With a null manager nothing is assigned: both flags stay false and file is null, so
			// the local branch of later calls has no File to use.
			return;
		}
		
		// 2. WebDAV 루트 파일을 얻는다.
		try {
			// An empty path requests the WebDAV root; if the lookup throws, the error is logged,
			// isWebDAV stays true and webDAVFile stays null.
			webDAVFile = webDAVManager.getWebDAVFile("");
		} catch(Throwable e) {
			cat.error(e);
		}

	}
    

    /**
     * 생성자.
     * @param s3Manager
     **/
    public OZFileWapper(OZS3Manager s3Manager) {
        if (s3Manager != null) {
            this.isS3 = true;
        } else {
            return;
        }

        try {
            // As in the WebDAV constructor, an empty path requests the S3 root, and a failure is
            // logged and leaves s3File null.
            s3File = s3Manager.getS3File("");
            
        } catch(Throwable e) {
            cat.error(e);
        }

    }


    /**
     * Joins the parts of an S3 key, and is the path this class asks for as the S3 root when it
     * takes both managers and a bucket.
     */
    private static String separator = "/";    
    /**
     * WebDAV는 루트, S3는 separator 경로, 그 외에는 로컬 파일을 사용한다.
     * @param webDAVManager
     * @param s3Manager
     * @param bucket 로컬 파일 경로
     **/
    public OZFileWapper(OZWebDAVManager webDAVManager , OZS3Manager s3Manager, String bucket) {

        // 1. WebDAV 사용여부를 확인한다.
        if (webDAVManager != null) {
            isWebDAV = true;
        } else if ((s3Manager != null) ) {
        	this.isS3 = true;
        } else {
        	this.file = new File(bucket);
        	return;
        }
        
        // Here the S3 root is requested as "/" rather than "", and any exception from getS3File is
        // not caught, so it reaches the caller.
        if(isWebDAV){
        
	        try {
	            webDAVFile = webDAVManager.getWebDAVFile("");
	        } catch(Throwable e) {
	            cat.error(e);
	        }
        }else{
            s3File = s3Manager.getS3File(separator);        	
        }

    }    
	/**
	 * 생성자.
	 * @param webDAVManager
	 * @param path
	 */
	public OZFileWapper(OZWebDAVManager webDAVManager, String path) {

		// 1. WebDAV 사용여부를 확인한다.
		if (webDAVManager != null) {
			isWebDAV = true;
		} else {
			// Without WebDAV, path is a local path; with WebDAV, path is ignored and the root is
			// requested.
			file = new File(path);
            return;
		}
		
		// 5. webDAV 사용시 root path를 세팅한다.
		try {
			webDAVFile = webDAVManager.getWebDAVFile("");
		} catch(Throwable e) {
			cat.error(e);
		}
	}

	public OZFileWapper(OZWebDAVManager webDAVManager, String path, String fileName) {

		// 1. WebDAV 사용여부를 확인한다.
		if (webDAVManager != null) {
			isWebDAV = true;
		} else {
			file = new File(path, fileName);
            return;
		}
		
		// 5. 파라메터들을 세팅한다.
		try {
			// WebDAV uses only the normalized fileName and ignores path, while the local branch
			// above joins path and fileName.
			webDAVFile = webDAVManager.getWebDAVFile(PathNormalizer.normalize(fileName));
		} catch(Throwable e) {
			cat.error(e);
		}
	}

	/**
	 * 생성자.
	 * @param webDAVManager
	 * @param s3Manager
	 * @param path
	 * @param fileName
	 */
	public OZFileWapper(OZWebDAVManager webDAVManager , OZS3Manager s3Manager, String path, String fileName) {

		// 1. WebDAV 사용여부를 확인한다.
		if (webDAVManager != null) {
			isWebDAV = true;
		} else if ((s3Manager != null) ) {
        	this.isS3 = true;
        	// The S3 key is fileName alone, with no path and no normalization.
        	s3File = s3Manager.getS3File(fileName);
        	return;
		} else {
			file = new File(path, fileName);
            return;
		}
		
		// 5. 파라메터들을 세팅한다.
		try {
			webDAVFile = webDAVManager.getWebDAVFile(PathNormalizer.normalize(fileName));
		} catch(Throwable e) {
			cat.error(e);
		}
	}

	/**
	 * 생성자.
	 * @param webDAVManager
	 * @param s3Manager
	 * @param rootPath
	 * @param path
	 * @param fileName
	 */
	public OZFileWapper(OZWebDAVManager webDAVManager, OZS3Manager s3Manager,String rootPath, String path, String fileName) {

		// 1. WebDAV 사용여부를 확인한다.
		if (webDAVManager != null) {
			isWebDAV = true;
		} else if ((s3Manager != null) ) {
        	this.isS3 = true;
        	// The S3 key joins path and fileName and replaces "//" with the separator: path "/"
        	// and "a.txt" join to "//a.txt", which becomes "/a.txt". rootPath is ignored for S3.
        	s3File = s3Manager.getS3File(StringUtil.replace(path + separator + fileName, "//", separator));
        	return;
		} else {
			// The local file is rootPath/path/fileName; rootPath is not used by the remote
			// branches.
			file = new File(new File(rootPath, path), fileName);
            return;
		}

		// 5. 파라메터들을 세팅한다.
		try {
			
			String encodedFileName = "";
			
			String webDAVPath;
			// path must not be null here. Path "/" with "a.txt" gives "/a.txt", and "/docs" gives
			// "/docs/a.txt".
			if (path.equals("/")) {
				webDAVPath = "/" + fileName;
			} else {
				webDAVPath = path + "/" + fileName;
			}
			
			webDAVFile = webDAVManager.getWebDAVFile(webDAVPath);
			
		} catch(Throwable e) {
			cat.error(e);
		}
	}

    /**
     * 생성자.
     * @param webDAVManager
     * @param s3Manager
     * @param rootPath
     * @param path
     * @param fileName
     * @param option WebDAV 경로 뒤에 붙일 문자열
     */
    public OZFileWapper(OZWebDAVManager webDAVManager, OZS3Manager s3Manager, String rootPath, String path, String fileName, String option) {

        // 1. WebDAV 사용여부를 확인한다.
        if (webDAVManager != null) {
            isWebDAV = true;
        } else if ((s3Manager != null) ) {
            this.isS3 = true;            
            // option is not used for S3 or local files; only the WebDAV path below includes it.
            s3File = s3Manager.getS3File(StringUtil.replace(path + separator + fileName, "//", separator));
            return;
        } else {
            file = new File(new File(rootPath, path), fileName);
            return;
        }

        // 5. 파라메터들을 세팅한다.
        try {

            String encodedFileName = "";

            String webDAVPath;
            if (path.equals("/")) {
                // option is appended right after the file name with no separator, so path "/docs",
                // fileName "a" and option "x" give "/docs/ax".
                webDAVPath = "/" + fileName + option;
            } else {
                webDAVPath = path + "/" + fileName + option;
            }

            webDAVFile = webDAVManager.getWebDAVFile(webDAVPath);

        } catch(Throwable e) {
            cat.error(e);
        }
    }	
    
    /**
     * 사용가능한 파일 객체가 있는지 체크한다.
     * @return
     **/
    public boolean exists() {
        
        if (isWebDAV) {
            
            // Each operation uses the chosen backend object without a null check, so a wrapper
            // whose lookup failed in a constructor throws NullPointerException here.
            return webDAVFile.exists();
        
        } else if (isS3) {
        	
        	return s3File.exists();

        } else {
            
            return file.exists();
            
        }
    }

    /**
     * 파일 객체를 삭제시킨다.
     * @return
     **/
    public boolean delete() {
        
        if (isWebDAV) {
            
            return webDAVFile.delete();
        } else if (isS3) {
        	
        	return s3File.delete();
            
        } else {
            
            return file.delete();
            
        }
    }    
    
    /**
     * 해당파일의 인풋 스트림을 반환한다.
     * @return
     **/
    public InputStream getInputStream() {
        
        // 1. OZWebDAVFile인 경우
        if (isWebDAV) {
            
            return webDAVFile.getInputStream();
        } else if (isS3) {
        	
        	return s3File.getInputStream();
        } else {

        	// 2. File인 경우
            FileInputStream result = null;
            
            try {
                // A missing, unreadable or directory local path gives null instead of an
                // exception, so callers must check the result.
                result = new FileInputStream(file);
            } catch(FileNotFoundException e) {
                result = null;
            }

            return result;
            
        }
    }

    /**
     * 해당파일의 아웃풋 스트림을 반환한다.
     * @return
     **/
    public OutputStream getOutputStream() {
        
        
        if (isWebDAV) {
            
            return webDAVFile.getOutputStream();
        } else if (isS3) {
        	
        	return s3File.getOutputStream();
            
        } else {
        
            OutputStream result = null;
	        try {
	            // Opens with append false, so an existing local file is truncated; if the file
	            // cannot be opened, null is returned.
	            result = new FileOutputStream(file.getAbsolutePath(), false);
	        } catch(FileNotFoundException e) {
                result = null;
	        }
	        
            return result;
            
        }
    }    
    

    /**
     * 파일의 절대 경로를 반환한다.
     * @return
     **/
    public String getAbsolutePath() {
        
        
        if (isWebDAV) {
            return webDAVFile.getAbsolutePath();    
        } else if (isS3) {
        	
        	return s3File.getAbsolutePath();
            
        } else {
            return file.getAbsolutePath();
        }
        
        
    }
    

    /**
     * 해당 파일에 canonical path를 얻는다.
     * @return
     **/
    public String getCanonicalPath() throws IOException {
        
        if (isWebDAV) {
            return webDAVFile.getCanonicalPath(); 
        } else if (isS3) {
        	
        	return s3File.getCanonicalPath();
            
        } else {
            // A local File can throw IOException while it resolves the canonical path, and this
            // method passes that exception to the caller.
            return file.getCanonicalPath();
            
        }

    }
    
    
    /**
     * 부모 File 객체를 반환한다.
     * @return
     **/
    public OZFileWapper getParentFile() {
        
        if (isWebDAV) {
            // The parent is wrapped with the single-object constructor, so it keeps the same
            // backend; a local path with no parent gives a wrapper around null.
            return new OZFileWapper(webDAVFile.getParentFile());
        } else if (isS3) {
        	
        	return new OZFileWapper(s3File.getParentFile());
            
        } else {

            return new OZFileWapper(file.getParentFile());
         
        }
    }
    
    /** 
     * 경로를 반환한다.
     * @return
     **/
    public String getPath() {

        if (isWebDAV) {
            return webDAVFile.getPath();
        } else if (isS3) {
        	
        	return s3File.getPath();
            
        } else {
            return file.getPath();
        }
    }
    
	/**
	 * Parent 경로를 반환한다.
	 * @return
	 */
	public String getParent() {
		
        if (isWebDAV) {
            return webDAVFile.getParent();
        } else if (isS3) {
        	
        	return s3File.getParent();
            
        } else {
            return file.getParent();
        }

	}
    
    /**
     * 파일 리스트 반환한다.
     * @return
     **/
    public String[] list() {
    	
        if (isWebDAV) {
            return webDAVFile.list();
        } else if (isS3) {
        	
        	return s3File.list();
            
        } else {
            // For a local path that is not a directory or cannot be read, File.list returns null,
            // and that null is passed back unchanged.
            return file.list();
        }
    }
    
    /**
     * 해당 파일에 마지막 업데이트 날짜를 반환한다.
     * @return
     **/
    public long lastModified() {
        
        if (isWebDAV) {
            return webDAVFile.lastModified();
        } else if (isS3) {
        	
        	return s3File.lastModified();
            
        } else {        
            return file.lastModified();
            
        }
    }
    
    /**
     * 해당 파일이 FILE인지 체크한다.
     * @return
     **/
    public boolean isFile() {
        if (isWebDAV) {
            return webDAVFile.isFile();
        } else if (isS3) {
        	
        	return s3File.isFile();
            
        } else {
            return file.isFile();
        }
    
    }
    
    /**
     * 해당 파일이 디렉토리인지 체크한다.
     * @return
     **/
    public boolean isDirectory() {
        
        if (isWebDAV) {
            return webDAVFile.isDirectory();
        } else if (isS3) {
        	
        	return s3File.isDirectory();
            
        } else {
            return file.isDirectory();
        }
    }
    
    /**
     * 해당 파일에 해당된 FILE WAPPER 배열을 반환한다.
     * @return
     **/
    public OZFileWapper[] listFiles() {
        
        OZFileWapper[] result = null;
        
        if (isWebDAV) {
            
            // The remote backends return their own wrapper arrays, so their results do not pass
            // through the loop below.
            return webDAVFile.listFiles();
            
        } else if (isS3) {
        	
        	return s3File.listFiles();
            
        } else {

            // File.listFiles returns null when the path is not a directory or cannot be read, and
            // then an empty array is returned.
            File[] files = file.listFiles();
            if (files == null) {
                files = new File[0];
            }
            
            result = new OZFileWapper[files.length];
            
            for(int i=0;i<files.length;i++) {
                result[i] = new OZFileWapper(files[i]);
            }
            
        }
        
        return result;
    
    }

    /**
     * 해당 파일에 해당된 FILE WAPPER 배열을 반환한다.
     * @param filter
     * @param path
     * @return
     **/
    public OZFileWapper[] listFiles(FilenameFilter filter,String path) {
        
        OZFileWapper[] result = null;
        
        if (isWebDAV) {
            
            // Both filter and path reach the remote backends; the local branch below uses only the
            // filter and ignores path.
            return webDAVFile.listFiles(filter, path);
        } else if (isS3) {
        	
        	return s3File.listFiles(filter, path);
            
        } else {

            // Same handling as listFiles(): a null local listing becomes an empty array.
            File[] files = file.listFiles(filter);
            if (files == null) {
                files = new File[0];
            }
            
            result = new OZFileWapper[files.length];
            
            for(int i=0;i<files.length;i++) {
                result[i] = new OZFileWapper(files[i]);
            }
            
        }
        
        return result;
    
    }


    /**
     * 해당 파일의 크기를 반환한다.
     * @return
     **/
    public long length() {
        
        if (isWebDAV) {
            return webDAVFile.length();
        } else if (isS3) {
        	
        	return s3File.length();
            
        } else {
            // For a local file, File.length returns 0 when the file does not exist.
            return file.length();
        }
    }
    
    
    /**
     * 디렉토리를 만든다.
     * @return
     **/
    public boolean mkdirs() {
        
        if (isWebDAV) {
            return webDAVFile.mkdirs();
        } else if (isS3) {
        	
        	return s3File.mkdirs();
            
        } else {
            // For a local path, File.mkdirs also creates missing parents and returns false when
            // the directory already exists.
            return file.mkdirs();
        }
    }
    

    /**
     * 해당 파일의 이름을 반환한다.
     * @return
     **/
    public String getName() {
        
        if (isWebDAV) {
            return webDAVFile.getName();
        } else if (isS3) {
        	
        	return s3File.getName();
            
        } else {
            return file.getName();
        
        }
    }
    
    /**
     * 해당 FILE객체를 반환한다.
     * @return
     **/
    public File getFile() {
        // Null whenever the wrapper uses WebDAV or S3; the rename methods read this from the
        // target wrapper.
        return this.file;
    }
    
    /**
     * 해당 OZWebDAVFile객체를 반환한다.
     * @return
     **/
    public OZWebDAVFile getWebDAVFile() {
        return this.webDAVFile;
    }
    
    /**
     * 해당 OZS3File객체를 반환한다.
     * @return
     **/
    public OZS3File getS3File() {
        return this.s3File;
    }    
    
    /**
     * 파일 이름을 변경한다.
     *
     * @param renameFile
     * @return
     **/
    public boolean renameToFile(OZFileWapper renameFile) {
        
        if (isWebDAV) {
            // The target should use the same backend, because only its matching object is passed,
            // and that object is null when the target wraps another backend.
            return webDAVFile.renameToFile(renameFile.getWebDAVFile());
        } else if (isS3) {
        	
        	return s3File.renameToFile(renameFile.getS3File());
            
        } else {
            return file.renameTo(renameFile.getFile());
        }
    }
    
    
    /**
     * 디렉토리 이름을 변경한다.
     *
     * @param renameDir
     * @return
     **/
    public boolean renameToDir(OZFileWapper renameDir) {
        
        if (isWebDAV) {
            return webDAVFile.renameToDir(renameDir.getWebDAVFile());
        } else if (isS3) {
        	
        	return s3File.renameToDir(renameDir.getS3File());
            
        } else {
            // Locally a directory is renamed with File.renameTo, the same call renameToFile uses;
            // only the remote backends tell file and directory renames apart.
            return file.renameTo(renameDir.getFile());
        }
    }

	
}
