package oz.scheduler.cp;

import com.ralreto.log4oz.OZLog;

import java.io.FileNotFoundException;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.scheduler.FileInfo;
import oz.scheduler.LocalFileManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

public class ExternalProgramsAPI {
	/**
	 * One shared logger for every instance of this class.
	 */
	private static OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".ExternalProgramsAPI");
	private LocalFileManager fileStore = new LocalFileManager();

	/**
	 * 해당 디렉터리에 대한 파일 정보 리스트를 제공한다.
	 * @param svrInfo 서버 정보
	 * @param dirName 디렉터리 명
	 * @return 해당 디렉터리에 대한 파일 정보를 담고 있는 배열
	 * @throws SchedulerException
	 */
	public FileInfo[] getFileList(ServerInfo svrInfo, String dirName) throws SchedulerException {
		FileInfo[] fileList;
		try {
			// Every path is resolved under the configured external program directory; svrInfo is
			// not used.
			fileList = fileStore.listFiles(PropertiesManager.getExternalProgramDir(), dirName);
			logger.info("[Directory : " + dirName + "] External program list is returned.");
			return fileList;
		} catch(IOException error) {
			String msg = "[Directory : " + dirName + "] Can't get an external program list. ";
			logger.error(msg, error);
			// Code 20501007 is used for general I/O failures in this class.
			throw new SchedulerException(20501007, msg, error);
		}
	}

	/**
	 * 지정한 디렉터리를 삭제한다.
	 * @param svrInfo 서버 정보
	 * @param dirName 디렉터리 명
	 * @param deleteAll 강제 삭제 여부
	 * @throws SchedulerException
	 */
	public void removeDirectory(ServerInfo svrInfo, String dirName, boolean deleteAll) throws SchedulerException {
		try {
			fileStore.deleteDirectory(PropertiesManager.getExternalProgramDir(), dirName, deleteAll);
			logger.info("[Directory : " + dirName + "] Directory is removed.");
		} catch(IOException error) {
			String msg = "[Directory : " + dirName + ", force : " + deleteAll + "] Can't remove a directory. ";
			logger.error(msg, error);
			throw new SchedulerException(20501007, msg, error);
		}
	}

	/**
	 * 지정한 디렉터리를 생성한다.
	 * @param svrInfo 서버 정보
	 * @param dirName 디렉터리 명 
	 * @throws SchedulerException
	 */
	public void createDirectory(ServerInfo svrInfo, String dirName) throws SchedulerException {
		try {
			fileStore.createDirectory(PropertiesManager.getExternalProgramDir(), dirName);
			logger.info("[Directory : " + dirName + "] Directory is created.");
		} catch(IOException error) {
			String msg = "[Directory : " + dirName + "] Can't create a directory. ";
			logger.error(msg, error);
			// Unlike the other methods, no error code is passed here.
			throw new SchedulerException(msg, error);
		}
	}

	/**
	 * 지정한 파일 명의 파일을 읽어 들인다.
	 * @param svrInfo 서버 정보
	 * @param fileName 파일 명 (경로명 포함)
	 * @return 지정 파일의 내용 바이트 배열
	 * @throws SchedulerException
	 */
	public byte[] getFile(ServerInfo svrInfo, String fileName) throws SchedulerException {
		byte[] data;

		try {
			data = fileStore.readFile(PropertiesManager.getExternalProgramDir(), fileName);
			logger.info("[File : " + fileName + "] External program file is returned.");
			return data;
		} catch(FileNotFoundException error) {
			String msg = "[File : " + fileName + "] Can't get an external program file. The file is not found. ";
			logger.error(msg, error);
			throw new SchedulerException(20501004, msg, error);
		} catch(IOException error) {
			String msg = "[File : " + fileName + "] Can't get an external program file. ";
			logger.error(msg, error);
			throw new SchedulerException(20501007, msg, error);
		}
	}

	/**
	 *  배열에 있는 파일 명을 참고하여 파일을 지정 디렉터리에서 삭제한다.
	 * @param svrInfo 서버 정보
	 * @param dirName 디렉터리 명
	 * @param fileNames 파일 명 리스트
	 * @throws SchedulerException
	 */
	public void removeFiles(ServerInfo svrInfo, String dirName, String[] fileNames) throws SchedulerException {
		try {
			fileStore.deleteFiles(PropertiesManager.getExternalProgramDir(), dirName, fileNames);
			// A null fileNames would throw NullPointerException here after the delete, and also in
			// the catch block.
			logger.info("[Directory : " + dirName + ", File[" + fileNames.length + "]] External program files are removed.");
		} catch(IOException error) {
			String msg = "[Directory : " + dirName + ", File[" + fileNames.length + "]] Can't remove an external program file. ";
			logger.error(msg, error);
			throw new SchedulerException(20501007, msg, error);
		}
	}

	/**
	 * 제공한 파일 이름과 바이트 배열을 이용해 지정한 디렉터리에 파일을 쓴다.
	 * @param svrInfo 서버 정보
	 * @param fileName 파일 명
	 * @param data 파일 내용
	 * @throws SchedulerException
	 */
	public void putFile(ServerInfo svrInfo, String fileName, byte[] data) throws SchedulerException {
		try {
			fileStore.writeFile(PropertiesManager.getExternalProgramDir(), fileName, data);
			logger.info("[File : " + fileName + "] External program file is uploaded.");
		} catch(FileNotFoundException error) {
			String msg = "[File : " + fileName + "] Can't write an external program file. The file can't be opened. ";
			logger.error(msg, error);
			throw new SchedulerException(20501004, msg, error);
		} catch(IOException error) {
			String msg = "[File : " + fileName + "] Can't write an external program file. ";
			logger.error(msg, error);
			throw new SchedulerException(20501007, msg, error);
		}
	}
}
