/*
 * Deletes entries under the repository directory that PropertiesManager names, either all of them
 * or only those older than the configured clean time in minutes. Both public methods list the
 * root's direct children and pass each one to deleteRecursive, which empties a directory
 * depth-first before removing it.
 */
package oz.scheduler.html2eForm;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import oz.scheduler.main.PropertiesManager;

public class Html2OZRepositoryCleaner {

    public Html2OZRepositoryCleaner() {
    }

    public void cleanRepository(OZLog logger) throws Html2OZException {
        logger.debug("HTML2OZRepositoryClean init...");
        String repoPath = PropertiesManager.getHtml2OZRepositoryPath();
        File rootDir = new File(repoPath);
        if (rootDir.exists()) {
            String[] lst = rootDir.list();
            for (int i = 0; i < lst.length; i++) {
                File f = new File(repoPath + File.separator + lst[i]);
                if (f.exists()) {
                    deleteRecursive(f, logger);
                }
            }
        }
    }

    /**
     * Adds minutes through Calendar, so 10:00 plus 30 gives 10:30 in epoch milliseconds; a
     * negative count subtracts.
     */
    private long addMinutes(long millis, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime().getTime();
    }

    /**
     * 설정한 시간이 지난 reopsitory 파일을 삭제한다.
     *
     * @throws Html2OZException
     */
    public void cleanExpiredRepository(OZLog logger) throws Html2OZException {
        String repoPath = PropertiesManager.getHtml2OZRepositoryPath();
        int cleanTime = PropertiesManager.getHtml2OZRepositoryCleanTime();
        long cur_millis = System.currentTimeMillis();
        File rootDir = new File(repoPath);
        if (rootDir.exists()) {
            String[] lst = rootDir.list();
            for (int i = 0; i < lst.length; i++) {
                File f = new File(repoPath + File.separator + lst[i]);
                if (f.exists()) {
                    // An entry last modified at 10:00 with a clean time of 30 is removed only once
                    // the current time passes 10:30.
                    if (cur_millis > addMinutes(f.lastModified(), cleanTime)) {
                        deleteRecursive(f, logger);
                    }
                }
            }
        }
    }

    /**
     * 입력된 디렉토리를 재귀적으로 삭제한다.
     *
     * @param root 대상 디렉토리
     * @param logger 로깅 지원 클래스
     */
    private void deleteRecursive(File root, OZLog logger) {
        // listFiles returns null for a plain file, so the guard lets a file go straight to
        // root.delete(); children go first because a directory is only deleted once empty, and
        // failed deletes are ignored.
        File[] f = root.listFiles();
        for (int i = 0; f != null && i < f.length; i++) {
            if (f[i].isDirectory()) {
                deleteRecursive(f[i], logger);
            } else {
                f[i].delete();
            }
        }
        root.delete();
    }
}
