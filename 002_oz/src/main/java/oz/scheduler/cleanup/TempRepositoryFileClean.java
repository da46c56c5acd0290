/*
 * Deletes entries under the temp repository folder named by PropertiesManager once they are older
 * than the retention period given at construction. run hands each top-level entry to
 * cleanRecursively, which removes expired files depth-first and then tries the directory itself.
 * isExpired judges age by calendar day.
 */
package oz.scheduler.cleanup;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

public class TempRepositoryFileClean implements Runnable {
	protected static final OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".TempRepositoryFileClean");
	private int retentionDays;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public TempRepositoryFileClean(int retentionDays) {
		this.retentionDays = retentionDays;
	}

	/**
	 * tempRepositoryDir 에 있는 모든 파일에 대해 retentionDays 가 경과된 파일들을 삭제한다.
	 */
	public void run() {
		String tempRepositoryDir = PropertiesManager.getTempRepositoryDir();
		long now = System.currentTimeMillis();
		// Captured once, so every entry in a pass is judged against the same instant.
		Date nowDate = new Date(now);
		File fTempRepositoryDir = new File(tempRepositoryDir);
		if (fTempRepositoryDir.exists()) {
			String[] check = fTempRepositoryDir.list();
			for (int i = 0; i < check.length; i++) {
				File fileInner = new File(tempRepositoryDir + File.separator + check[i]);
				if (fileInner.exists()) {
					cleanRecursively(fileInner, nowDate);
				}
			}
		}
	}

	/**
	 * Round-trips through yyyy-MM-dd to cut the modification time back to local midnight, counts
	 * whole days from there to the untruncated now, and needs strictly more than retentionDays.
	 * Example: retention 3, modified day D at 23:00, now D+4 at 10:00 gives 4 > 3, expired; at D+3
	 * 23:59 it gives 3, kept. A ParseException leaves it false.
	 */
	private boolean isExpired(long lastModified, int retentionDays, Date nowDate) {
		boolean expired = false;
		try {
			String sLastModified = dateFormat.format(new Date(lastModified));
			Date lastModifiedDate = dateFormat.parse(sLastModified);
			long diff = nowDate.getTime() - lastModifiedDate.getTime();
			expired = (diff / (24 * 60 * 60 * 1000) > retentionDays);
		} catch (ParseException e) {
		}
		return expired;
	}

	private void cleanRecursively(File fileInner, Date nowDate) {
		if (fileInner.isDirectory()) {
			File[] listFiles = fileInner.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				if (listFiles[i].isDirectory()) {
					cleanRecursively(listFiles[i], nowDate);
				} else {
					if (isExpired(listFiles[i].lastModified(), retentionDays, nowDate)) {
						listFiles[i].delete();
						if (listFiles[i].exists()) {
							cat.debug("Failed to delete file : " + listFiles[i].getAbsolutePath());
						}
					}
				}
			}
			// Tested only after the children, since File.delete removes only empty directories; a
			// failed delete is just logged at debug level.
			if (isExpired(fileInner.lastModified(), retentionDays, nowDate)) {
				fileInner.delete();
				if (fileInner.exists()) {
					cat.debug("Failed to delete directory : " + fileInner.getAbsolutePath());
				}
			}
		} else {
			if (isExpired(fileInner.lastModified(), retentionDays, nowDate)) {
				fileInner.delete();
				if (fileInner.exists()) {
					cat.debug("Failed to delete file : " + fileInner.getAbsolutePath());
				}
			}
		}
	}

}
