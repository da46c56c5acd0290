/*
 * Empties the viewer's shared directory. clearAll deletes every top-level entry, and clearExpired
 * deletes only entries whose last-modified time plus the configured minutes has passed. Both
 * methods read the directory path from the viewer manager on each call and hand each entry to
 * deleteRecursively. A directory that does not exist is left alone.
 */
package oz.framework.html5manager.cleanup;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import oz.framework.svgviewer.SVGViewerException;
import oz.server.ResourceManager;

public class SharedDirectoryCleaner {

	public SharedDirectoryCleaner() {
	}

	public void clearAll(OZLog log) throws SVGViewerException {
        log.debug("HTML5Manager: Initializing shared directory...");
		String dirName=ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		File dir = new File(dirName);
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				File file = new File(dirName + File.separator + children[i]);
				if (file.exists())
					this.deleteRecursively(file, log);
			}
		}
	}

	/**
	 * Adds the minutes through Calendar, so a negative value moves the time back; a last-modified
	 * time of 10:00 plus 30 minutes gives 10:30.
	 */
	private long addMinutes(long origTime, int minutes) {
		Calendar theCalender = Calendar.getInstance(); 
		theCalender.setTime(new Date(origTime));
		theCalender.add(Calendar.MINUTE, minutes);
		return theCalender.getTime().getTime();
	}

	public void clearExpired(OZLog log) throws SVGViewerException {
		String dirName=ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory();
		int delta=ResourceManager.getInstance().getSVGViewerManager().getDeleteFileTime();
		long now = System.currentTimeMillis();
		long expired;
		File dir = new File(dirName);
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				File file = new File(dirName + File.separator + children[i]);
				if (file.exists()) {
					// An entry expires once now is past its last-modified time plus delta minutes:
					// modified at 10:00 with delta 30, it survives a run at 10:30 and is deleted
					// at 10:31.
					expired = this.addMinutes(file.lastModified(),delta);
					if (now > expired)
	 					this.deleteRecursively(file, log);
				}
			}
		}
	}

	/**
	 * Deletes depth-first, children before the entry itself, because File.delete does not remove a
	 * directory that still has contents; failed deletes are ignored.
	 */
	private void deleteRecursively(File fileIn, OZLog log) {
		File[] files = fileIn.listFiles();
		// listFiles() returns null for a plain file
		if (files != null) {
			for (int i=0; i<files.length; i++) {
				if (files[i].isDirectory())
					this.deleteRecursively(files[i], log);
				else
					files[i].delete();
			}
		}
		fileIn.delete();
	}
	
	public void logRelease(OZLog log) throws SVGViewerException {
		log.debug("HTML5Manager: Shared directory - Clean release");
	}
}
