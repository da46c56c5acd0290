/*
 * Sets up and tracks the local folders a viewer session writes to. There is a cache root under the
 * configured root path or the system temp folder, with forcs/work, forcs/cache and forcs/log
 * beneath it. Inside work there is one session folder, whose temp subfolder is published as the
 * session's base URL. Outside server API mode the constructor builds these paths, creates the
 * folders, locks a marker file in the session folder and then sweeps other session folders whose
 * marker no process holds; locking and sweeping happen only when no root path is configured.
 * release drops the lock and may sweep again, and the getters recreate folders on demand and
 * report failures.
 */
package oz.viewer.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Random;

import javax.swing.JApplet;

import app.system.DesktopUtil;
import common.io.vfs.VirtualFile;
import app.core.FileUtil;
import app.core.IntRef;
import app.core.OZ;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.settings.PropertyMap;
import oz.viewer.form.ViewerUtil;

public class SessionDirectories {
    /**
     * Platform separator used for every path part below the cache root.
     */
    public final static String FILE_SEPARATOR=java.io.File.separator;

    /**
     * Static, so it ignores any configured root path: it is the system temp folder with a "/"
     * appended, and getBasePath returns it unchanged.
     */
    public static String getBaseDirectory() {
    	return DesktopUtil.getTempDir()+"/";
    }

    /**
     * Viewer set through setHost. The failure dialogs in ensureWorkDirectory, getLogDirectory and
     * createExportDirectory read host.contentPane2, so setHost must come before any of them can
     * fail.
     */
    private ReportController host;
    private PropertyMap settings;

    private String forcsDir;
    private String cacheRoot;
    private String workDir;
    private String cacheDir;
    /**
     * Folder of this session. It stays empty in server API mode because initDirectories is
     * skipped, and setWorkDirectory can replace it later.
     */
    private String sessionDir;
    private String logDir;

    /**
     * Latch set through setLocked: once true it stays true, and together with exported it decides
     * whether release sweeps.
     */
    private boolean locked;
    private boolean cleaned;
    private boolean embedded;
    private boolean enabled;
    private boolean exported;

    /**
     * Stream kept open on this session's marker file so that its lock lasts until release closes
     * it. getWorkDirectory treats null as no lock held and tries to restore the folder.
     */
    private FileOutputStream lockStream;
    private FileLock fileLock;
    /**
     * Appended to the random session folder name, so sessions with different tags get
     * distinguishable folder names.
     */
    private String tag="";
    /**
     * Configured root with one trailing slash removed. Empty selects the temp-folder layout, which
     * is the only layout that locks and sweeps.
     */
    private String rootPath="";
    private String lastPath;
    /**
     * Read only by notifyApplet, which acts for the values 2 and 3.
     */
    public int mode;

    public SessionDirectories(int mode, PropertyMap viewerSettings, String tag) {
    	this.tag=tag;
        this.mode=mode;
        this.host=null;
        this.locked=false;
        this.cleaned=false;
        this.embedded=false;
        this.enabled=true;
        this.cacheRoot="";
        this.forcsDir="";
        this.workDir="";
        this.cacheDir="";
        this.sessionDir="";
        this.lockStream=null;
        this.lastPath="";
        this.fileLock=null;
        this.settings=viewerSettings;
        this.exported=false;

        if (!OZReportAPI.isServerAPI()) {
        	this.initDirectories();
        }
    }

    /**
     * The order of the three calls at the end matters: the marker must be locked before the sweep,
     * so that the sweep cannot clear this session's own folder.
     */
    private void initDirectories() {
    	if (OZReportAPI.isServerAPI()) return;

    	// getValue returns "" for an absent key, so the length checks below need no null test.
    	rootPath=settings.getValue("html5svgviewer.rootpath");

    	// Only one trailing separator is removed, so "C:\view\" becomes "C:\view" while "/a//"
    	// becomes "/a/".
    	if (rootPath.length() > 0) {
    		char ch=rootPath.charAt(rootPath.length()-1);

    		if (ch == '\\' || ch=='/') rootPath=rootPath.substring(0, rootPath.length()-1);
    	}

		// With a root path every session shares the fixed folder "sub", which is why locking and
		// sweeping are skipped in that layout.
		if (rootPath.length() > 0) {

    		// The root and "v_temp" are joined with "/" and the rest with FILE_SEPARATOR. For root
    		// "/opt/app" on Unix the session folder is "/opt/app/v_temp/forcs/work/sub".
    		this.cacheRoot = rootPath+"/v_temp";
    		this.workDir = this.cacheRoot + FILE_SEPARATOR + "forcs" + FILE_SEPARATOR + "work";
    		this.sessionDir = this.workDir + FILE_SEPARATOR + "sub";
    	}
    	else {
    		// The folder name is nanoTime, a random number from 0 to 9999 and the tag, joined by
    		// "_" (for example "845120077_3217_main"), so concurrent sessions get separate
    		// folders.
    		long time=System.nanoTime();
    		Random rn=new Random();
    		int randomNumber=rn.nextInt(10000);
    		String token=new StringBuffer().append(time).append("_").append(randomNumber).append("_").append(this.tag).toString();
    		String tempPath=DesktopUtil.getTempDir();

    		this.cacheRoot = String.format("%s%sOZReport Viewer",  tempPath, FILE_SEPARATOR);
    		this.workDir = this.cacheRoot + FILE_SEPARATOR + "forcs" + FILE_SEPARATOR + "work";
    		this.sessionDir = this.workDir + FILE_SEPARATOR + token;
    	}

		FileUtil.mkdirs(this.sessionDir);

		// The temp subfolder path is stored in the shared SessionState before it is created;
		// lockWorkDirectory creates it again later if it is absent.
		String baseUrl=this.sessionDir + FILE_SEPARATOR + "temp";

		SessionState.current().baseUrl=baseUrl;

		FileUtil.mkdirs(baseUrl);

		// These three paths are assigned only after the session folder exists, and
		// checkDirectories needs them set.
		this.cacheDir = this.cacheRoot + FILE_SEPARATOR + "forcs" + FILE_SEPARATOR + "cache";
		this.logDir = this.cacheRoot   + FILE_SEPARATOR + "forcs" + FILE_SEPARATOR + "log";
		this.forcsDir = this.cacheRoot + FILE_SEPARATOR + "forcs";

		this.checkDirectories();
		this.lockWorkDirectory();
		this.cleanStaleDirectories();
    }

    /**
     * Looks at each folder directly under workDir. A folder with a marker is cleared only when a
     * non-blocking lock on that marker succeeds, meaning no other process holds it; a folder
     * without a marker is cleared at once. In both branches clearDirectory gets this session's
     * marker path as its second argument.
     */
    private void cleanStaleDirectories() {
    	if (!OZReportAPI.isServerAPI() && this.rootPath.length() <= 0) {
            String[] dir=(new VirtualFile(this.workDir+FILE_SEPARATOR)).list();
            boolean canDelete=false;
            String worked="";

            // list gives null when workDir cannot be read, and then nothing is swept.
            if (dir == null) return;

            for (int i=0 ; i < dir.length ; i++ ) {
                File entry=new VirtualFile(this.workDir+FILE_SEPARATOR+dir[i]);

                if (entry.isDirectory()) {
                    String path=entry.getAbsolutePath();

                    File lock=new VirtualFile(path+FILE_SEPARATOR+"dont.touch.this.file");
                    FileOutputStream stream=null;

                    try {
                        canDelete=false;

                        if (lock.exists()) {
                            // Opening the stream creates or truncates the marker, and tryLock
                            // returns null when another process holds the lock.
                            stream=new FileOutputStream(lock);

                            // For this session's own folder the lock is already held by this JVM,
                            // so tryLock throws OverlappingFileLockException. The catch swallows
                            // it and canDelete stays false.
                            FileLock check=stream.getChannel().tryLock();

                            // Closing the stream releases the trial lock before the marker is
                            // deleted and the folder is cleared.
                            stream.close();

                            if (check != null) {
                                // file deletable
                                lock.delete();

                                canDelete=FileUtil.clearDirectory(path, this.sessionDir+FILE_SEPARATOR+"dont.touch.this.file");
                            }
                        }
                        else {
                            canDelete=FileUtil.clearDirectory(path, this.sessionDir+FILE_SEPARATOR+"dont.touch.this.file");
                        }

                        // worked keeps only the last folder that was cleared successfully; earlier
                        // cleared folders are emptied but not removed.
                        if (canDelete) worked=path;
                    }
                    catch (Exception leak) {
                    }
                    finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            }
                            catch (IOException ioe) {
                            }
                        }
                    }
				}
            }

            // When any folder was cleared, this session's marker file is deleted and the last
            // cleared folder itself is removed.
            if (worked.length() != 0) {
                FileUtil.deleteFile(this.sessionDir+FILE_SEPARATOR+"dont.touch.this.file");
                FileUtil.removeFile(worked);
            }
    	}
    }

    /**
     * Each of the four shared folders is created if it is absent. A failure is reported with the
     * folder path as the message, and the check continues with the next folder, so no exception
     * leaves this method.
     */
    private void checkDirectories() {
        if (!FileUtil.isPresent(this.forcsDir) && !FileUtil.mkdirs(this.forcsDir)) {
    		ErrorReporter.reportNamedSourceFlag(ErrorReporter.translate("61146"), 1020180003, ErrorReporter.translate("61145"), ErrorReporter.describe(new Exception(this.forcsDir)), null, false);
        }

        if (!FileUtil.isPresent(this.workDir) && !FileUtil.mkdirs(this.workDir)) {
    		ErrorReporter.reportNamedSourceFlag(ErrorReporter.translate("61146"), 1020180003, ErrorReporter.translate("61145"), ErrorReporter.describe(new Exception(this.workDir)), null, false);
        }

        if (!FileUtil.isPresent(this.cacheDir) && !FileUtil.mkdirs(this.cacheDir)) {
    		ErrorReporter.reportNamedSourceFlag(ErrorReporter.translate("61146"), 1020180003, ErrorReporter.translate("61145"), ErrorReporter.describe(new Exception(this.cacheDir)), null, false);
        }

        if (!FileUtil.isPresent(this.logDir) && !FileUtil.mkdirs(this.logDir)) {
    		ErrorReporter.reportNamedSourceFlag(ErrorReporter.translate("61146"), 1020180003, ErrorReporter.translate("61145"), ErrorReporter.describe(new Exception(this.logDir)), null, false);
        }
    }

    /**
     * Creates the marker file and keeps an open stream holding a lock on it; when tryLock returns
     * null because another process holds the lock, the stream is still kept. The first attempt
     * uses VirtualFile. If it throws, a second attempt with java.io.File runs only when the
     * session folder is absent and can be created, and a failure there leaves both fields null.
     */
    private void lockWorkDirectory() {
        if (!OZReportAPI.isServerAPI() && this.rootPath.length() <= 0) {
    		try {
                File lock=new VirtualFile(this.sessionDir+FILE_SEPARATOR+"dont.touch.this.file");

                if (!lock.exists()) lock.createNewFile();

                if (lock.isFile() && lock.exists()) {
                    this.lockStream=new FileOutputStream(this.sessionDir+FILE_SEPARATOR+"dont.touch.this.file");
                    this.fileLock=this.lockStream.getChannel().tryLock();
                }
    		}
    		catch (Exception leak) {
    	        try {
    	            if (!FileUtil.isPresent(this.sessionDir) && FileUtil.mkdirs(this.sessionDir)) {
    	                File lock=new File(this.sessionDir+FILE_SEPARATOR+"dont.touch.this.file");

    	                if (!lock.exists()) lock.createNewFile();

    	                if (lock.isFile() && lock.exists()) {
                            this.lockStream=new FileOutputStream(lock);
                            this.fileLock=this.lockStream.getChannel().tryLock();
    	                }
    	            }
    	        }
    	        catch (Exception fatal) {
    	            this.lockStream=null;
    	            this.fileLock=null;
    	        }
    		}

            // Runs after either attempt, so the temp subfolder exists in this layout whenever the
            // session folder could be made.
            String tempPath=this.sessionDir+FILE_SEPARATOR+"temp";

            if (!FileUtil.isPresent(tempPath)) FileUtil.mkdirs(tempPath);
        }
    }

    /**
     * Closing the stream releases the file lock before the sweep runs, so after this call this
     * process no longer holds this session's marker.
     */
    public void release() {
    	if (!OZReportAPI.isServerAPI() && this.rootPath.length() <= 0) {
            if (this.lockStream != null) {
    			try {
                    this.lockStream.close();
    			}
    			catch (Exception leak) {
    			}
    			finally {
                    this.fileLock=null;
                    this.lockStream=null;
    			}
    		}

    		// The sweep is skipped only when locked and exported are both true.
    		if (!this.locked || !this.exported) {
                this.cleanStaleDirectories();
            }
    	}
    }

    public void setHost(ReportController host) { this.host=host; }
    /** the viewer these directories belong to (set by setHost) */
    public ReportController getOwner() { return host; }

    public String getPrefix() {
    	return "";
    }
  
    /**
     * In the temp layout, a missing lock stream (as after release or a failed lock) makes this
     * call recreate the session folder if it is gone. The path is returned in every case, even
     * when creation failed.
     */
    public String getWorkDirectory() {
        if (this.rootPath.length() <= 0 && this.lockStream == null) this.ensureWorkDirectory();
	  return this.sessionDir;
    }

    /**
     * Relocks only when the folder was absent and mkdirs succeeded; an existing folder is not
     * relocked.
     */
    private void ensureWorkDirectory() {
        if (!FileUtil.isPresent(this.sessionDir)) {
            if (!FileUtil.mkdirs(this.sessionDir)) {
                ViewerUtil.showErrorMessage(host.contentPane2, ErrorReporter.describe(new Exception("Can't create directory  ["+this.sessionDir+"]")));
            }
            else {
                this.lockWorkDirectory();
            }
        }
    }

    /**
     * When the folder is missing and cannot be created, this shows the error dialog and returns ""
     * instead of the path.
     */
    public String getLogDirectory() {
      if (!FileUtil.isPresent(this.logDir) && !FileUtil.mkdirs(this.logDir)) {
        ViewerUtil.showErrorMessage(host.contentPane2, ErrorReporter.describe(new Exception("Can't create directory ["+this.logDir+"]")));
        return "";
      }
	  return this.logDir;
    }

    /**
     * A null or empty key returns the cache folder itself without creating anything. Otherwise key
     * "abc" gives "<cacheDir>/abc", which is created with its parents, and a ReportableException
     * is thrown if that fails.
     */
    public String getCachePath(String cacheKey) {
	  if (OZ.isNullOrEmpty(cacheKey)) {
	      return this.cacheDir;		
        }

	  String cachePath=this.cacheDir + FILE_SEPARATOR + cacheKey;

	  this.createDirectories(cachePath);

      return cachePath;
    }

    public void setEnabled(boolean value) { this.enabled=value; }
    public boolean isEnabled() { return this.enabled; }
    /**
     * Once locked is true, later calls return at once, so setLocked(false) cannot undo it.
     */
    public void setLocked(boolean value) {
        if (this.locked) return;
        this.locked=value;
    }
    
    public void setExported(boolean value) { this.exported=value; }
    public String getExportDirectory() {
        return this.createExportDirectory();
    }

    /**
     * mkdir creates one level only, so the session folder must already exist. On failure a dialog
     * is shown and the path is still returned.
     */
    public String createExportDirectory() {
        String directory=String.format(this.sessionDir+FILE_SEPARATOR + "export");
        File file=new VirtualFile(directory);

        if (!file.exists() && !file.mkdir()) {
            ViewerUtil.showErrorMessage(host.contentPane2, "Can't create directory ["+directory+"]");
        }

        return directory;
    }

    /**
     * Unlike createExportDirectory, this creates missing parents and throws a ReportableException
     * instead of showing a dialog.
     */
    public void createDirectories(String path) {
        File directory=new VirtualFile(path);

        if (!directory.exists() && !directory.mkdirs()) {
            throw new ReportableException("Can't create directory ["+path+"]");
        }
    }

    /**
     * Dispatches event 16 in mode 2, or event 2450 in mode 3 when holder is non-null, and only
     * while embedded or locked is set. Other modes send nothing, and holder is used only in the
     * null check.
     */
    public void notifyApplet(JApplet holder) {
	    if (this.mode == 2) {
            if (this.embedded) {
                this.host.dispatchEvent(16, Integer.valueOf(0), Integer.valueOf(0));
            }
            else if (this.locked) {
                this.host.dispatchEvent(16, Integer.valueOf(0), Integer.valueOf(0));
            }
	    }
	    else if (this.mode == 3 && holder != null) {
            if (this.embedded) {
                this.host.dispatchEvent(2450, Integer.valueOf(0), new IntRef(0));
            }
            else if (this.locked) {
                this.host.dispatchEvent(2450, Integer.valueOf(0), new IntRef(0));
            }
	    }
    }

    public void setEmbedded(boolean value) {
	  this.embedded=value;
    }

    public PropertyMap getSettings() { return this.settings; }

    // Session values as the viewer reads them: the directories above, the busy and printing state.
    private boolean busy;
    private boolean printing;
    private String rootName = "";
    /**
     * Empty while no host has been set.
     */
    public String getAppVersion() { return host != null ? host.getAppHelper().getVersion() : ""; }
    public String getBasePath() { return getBaseDirectory(); }
    public String getLogPath() { return getLogDirectory(); }
    public String getRootName() { return rootName; }
    public String getWorkFolder() { return getWorkDirectory(); }
    public boolean isHeadless() { return java.awt.GraphicsEnvironment.isHeadless(); }
    public void setBusy(boolean value) { busy = value; }
    public void setPrinting(boolean value) { printing = value; }

    // Options the viewer reads and writes by these names.
    private String exportTarget = "";
    private String statusText = "";
    private int timeout;
    public String getStatusText() { return statusText; }
    public void setStatusText(String value) { statusText = value; }
    /** A non-empty directory given by the viewer options takes the place of the session directory. */
    public void setWorkDirectory(String value) { if (value != null && value.length() > 0) sessionDir = value; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int value) { timeout = value; }
    public String getExportTarget() { return exportTarget; }
    public void setExportTarget(String value) { exportTarget = value; }
    private int progressMode;
    public int getProgressMode() { return progressMode; }
    public void setProgressMode(int value) { progressMode = value; }
}
