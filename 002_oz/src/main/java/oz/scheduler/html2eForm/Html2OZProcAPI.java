package oz.scheduler.html2eForm;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.server.LicenseHandler;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class Html2OZProcAPI {

	private final static OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+".Html2OZOutterProcAPI");

	/**
	 * Html5 -> OZR : Asynchronous
	 * 
	 * 입력된 키에 대한 oz script를 읽어 Html2OZ를 수행한다.
	 * htmlSource 이름으로 OZ파일을 저장한다.
	 * 
	 * @param key 세션 키
	 * @param htmlSource 저장할 파일명
	 * @return htmlSource
	 */
	public String convertAsync(String key, String htmlSource) throws SchedulerException {
		// Every path below is built by appending this name to the repository root, so a name
		// containing a path is refused before any file is touched.
		if (StringUtil.containsPath(htmlSource)) {
			throw new SchedulerException("The file name includes the path.");
		}
		try {
			// This flag being true means the HTML2EFORM conversion is not licensed; the failure is
			// recorded as an error.mark instead of being thrown, so the caller still gets the name
			// back and learns of it from checkReady.
			if (LicenseHandler.isHtml5Manager) {
				throw new Exception("License Fail : Not supported \u2018HTML2EFORM\u2019 License.");
			}
			// The conversion runs on its own thread; this method returns at once and the result
			// appears later as <name>/<name>.ozr or <name>/error.mark.
			new Html2OZExecutor(key, htmlSource, "requestAsync").start();
		} catch (Exception e) {
			logger.error(e);
			// Errors are written to error.mark rather than rethrown, so later polling reports
			// them.
			writeErrorMark(e, htmlSource);
		}
		return htmlSource;
	}

	/**
	 * 입력된 이름의 OZ 파일 생성 완료 여부를 판단한다.
	 * 
	 * @param ozrFileName ozr 파일명
	 * @return 생성 완료 여부
	 */
	public boolean checkReady(String ozrFileName) throws SchedulerException {
		// Unlike the other methods, a name containing a path yields false here instead of an
		// exception.
		boolean isReady = false;
		if (StringUtil.containsPath(ozrFileName)) {
			return false;
		}
		String errorMarkpath = PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ ozrFileName+ File.separator+"error.mark";
		File errMrkFile = new File(errorMarkpath);
		// The error mark is checked before the .ozr file, so a failed job reports its message even
		// if a partial output exists.
		if (errMrkFile.exists()) {
			throw new SchedulerException(readFile(errorMarkpath));
		}
		String ozrpath = PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ ozrFileName+ File.separator+ozrFileName+".ozr";
		File ozrFile = new File(ozrpath);
		if (ozrFile.exists()) {
			isReady = true;
		}
		return isReady;
	}

	/**
	 * 입력된 이름의 OZ 파일 경로를 리턴한다.
	 * 
	 * @param ozrFileName ozr 파일명
	 * @return ozr 파일의 절대 경로
	 */
	public String getOzrPath(String ozrFileName) throws SchedulerException {
		if (StringUtil.containsPath(ozrFileName)) {
			throw new SchedulerException("The file name includes the path.");
		}
		String ozrpath = PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ ozrFileName+ File.separator+ozrFileName+".ozr";
		File ozrFile = new File(ozrpath);
		if (ozrFile.exists()) {
			return ozrFile.getAbsolutePath();
		}
		logger.error("File Not Found :"+ozrFile.getAbsolutePath());
		throw new SchedulerException("File Not Found :"+ozrFile.getName());
	}

    /**
     * 입력된 이름의 OZ 파일 경로를 리턴한다.
     * maxAge 이내에 수정된 파일만 사용한다.
     *
     * @param ozrFileName ozr 파일명
     * @param maxAge 허용되는 파일의 최대 경과 시간(ms)
     */
    public String getFreshOzrPath(String ozrFileName, long maxAge) throws SchedulerException {
        if (StringUtil.containsPath(ozrFileName)) {
            throw new SchedulerException("The file name includes the path.");
        }

        String ozrpath = PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ ozrFileName+ File.separator+ozrFileName+".ozr";
        File ozrFile = new File(ozrpath);

        // The file counts as fresh only while now is before lastModified + maxAge; for example,
        // with maxAge 60000 a file written 61 seconds ago is rejected.
        if (ozrFile.exists() && System.currentTimeMillis() < ozrFile.lastModified()+maxAge) {
            return ozrFile.getAbsolutePath();
        }

        logger.error("File Not Found :"+ozrFile.getAbsolutePath());
        throw new SchedulerException("File Not Found :" + ozrFile.getName());
    }
	
	/**
	 * Html5 -> OZR : Synchronous Call
	 * 
	 * 입력된 키에 대한 oz script를 읽어 Html2OZ를 수행한다.
	 * htmlSource 이름으로 OZ파일을 저장한다.
	 * 
	 * @param key 세션 키
	 * @param htmlSource 저장할 파일명
	 * @param timeout 최대 대기 시간(ms)
	 * @return ozr 파일의 절대 경로
	 */
	public String convertSync(String key, String htmlSource, long timeout) throws SchedulerException {
		File ozrFile = null;
		File errFile = null;
		String errorMarkpath = "";
		if (StringUtil.containsPath(htmlSource)) {
			throw new SchedulerException("The file name includes the path.");
		}
		try {
			errorMarkpath = PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ htmlSource+ File.separator+"error.mark";
			String ozrpath = PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ htmlSource+ File.separator+ htmlSource + ".ozr";
			errFile = new File(errorMarkpath);
			ozrFile = new File(ozrpath);
			if (LicenseHandler.isHtml5Manager) {
				throw new Exception("License Fail : Not supported \u2018HTML2EFORM\u2019 License.");
			}
			new Html2OZExecutor(key, htmlSource, "requestSync").start();
			// The deadline is an absolute wall-clock time; for example, a timeout of 30000 gives a
			// limit 30 seconds from the start of the thread.
			long threadTimeout = System.currentTimeMillis() + timeout;
			// Polls every 100 ms until error.mark or the .ozr file appears or the deadline passes;
			// error.mark is checked first.
			while (true) {
				if (System.currentTimeMillis() > threadTimeout) {
					throw new SchedulerException("Maximum execution time of " + (timeout / 1000) + "  seconds exceeded");
				} else {
					if (errFile.exists()) {
						throw new SchedulerException(readFile(errorMarkpath));
					} else {
						if (ozrFile.exists()) {
							break;
						} else {
							Thread.sleep(100);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e);
			// A timeout or error thrown inside the loop is turned into error.mark here, so the
			// checks below report it as a SchedulerException with that message.
			writeErrorMark(e, htmlSource);
		}
		// These checks run after the loop even when it ended in an exception, so an error.mark
		// written above is always rethrown.
		if (errFile.exists()) {
			throw new SchedulerException(readFile(errorMarkpath));
		} else if (ozrFile.exists()) {
			return ozrFile.getAbsolutePath();
		} else {
			logger.error("File Not Found :" + ozrFile.getAbsolutePath());
			throw new SchedulerException("File Not Found :" + ozrFile.getName());
		}
	}
	
	/**
	 * 지정된 파일명을 읽어서 String으로 반환한다.
	 * 
	 * @param _file 파일명
	 * @return 파일 내용
	 */
	private String readFile(String _file) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(_file), "UTF-8"));
			String line = null;
			String LineSeperator = System.getProperty("line.separator");
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append(LineSeperator);
			}
		} catch (IOException e) {
			logger.warn(e);
		} finally {
			StreamCloser.closeQuietly(br);
		}
		return sb.toString();
	}

	/**
	 * OZ파일을 생성하는 working directory path 리턴
	 * 
	 * @param ozFileName oz 파일명
	 * @return working directory path
	 */
	private String resolveRepoPath(String ozFileName) {
		return PropertiesManager.getHtml2OZRepositoryPath()+ File.separator+ ozFileName;
	}

	/**
	 * OZR 파일 생성 중 오류가 발생한 경우 에러 메시지를 error.mark 파일에 저장
	 * 
	 * @param t 발생한 오류
	 * @param ozFileName oz 파일명
	 */
	private void writeErrorMark(Throwable t, String ozFileName) {
		BufferedOutputStream bos = null;
		try {
			new File(resolveRepoPath(ozFileName)).mkdirs();
			String path = resolveRepoPath(ozFileName) + File.separator + "error.mark";
			bos = new BufferedOutputStream(new FileOutputStream(path));
			// The message is stored if it has text; otherwise the full stack trace is stored so
			// the mark is never empty.
			if (StringUtil.hasText(t.getMessage())) {
				bos.write(t.getMessage().getBytes("UTF-8"));
			} else {
				bos.write(StringUtil.stackTraceToString(t).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			// A failure to write the mark is ignored; the caller then sees only a missing .ozr
			// file.
			return;
		} finally {
			StreamCloser.closeQuietly(bos);
		}
	}
}
