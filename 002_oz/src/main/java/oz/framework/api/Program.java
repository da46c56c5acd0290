package oz.framework.api;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.ExternalAPI;

/**
 * Facade over ExternalAPI for program files on a scheduler server; each call names its target
 * through a ServerInfo.
 */
public class Program {
	private ExternalAPI externalApi;

	public Program(String host, int port) throws SchedulerException {
		externalApi = new ExternalAPI(host, port);
	}

	public Program(String host, int port, boolean ssl) throws SchedulerException {
		externalApi = new ExternalAPI(host, port, ssl);
	}

	/**
	 * Host-only form; the port and ssl choice are left to ExternalAPI.
	 */
	public Program(String host) throws SchedulerException {
		externalApi = new ExternalAPI(host);
	}

	public FileInfo[] getExternalProgramList(ServerInfo serverInfo, String directoryPath)
			throws SchedulerException {
		return externalApi.getProgramFileList(serverInfo, directoryPath);
	}

	/**
	 * 해당 서버의 지정된 ext root 폴더 하위로 생성한다.
	 */
	public void createFolder(ServerInfo serverInfo, String directoryPath) throws SchedulerException {
		externalApi.createProgramDirectory(serverInfo, directoryPath);
	}

	/**
	 * 해당 서버의 지정된 ext root 폴더 하위를 삭제한다.
	 */
	public void removeFolder(ServerInfo serverInfo, String directoryPath, boolean recursive) throws SchedulerException {
		externalApi.removeProgramDirectory(serverInfo, directoryPath, recursive);
	}

	/**
	 * 선택 서버에서 지정된 ext root 폴더 하위의 해당 이름 파일을 삭제한다.
	 */
	public void removeFiles(ServerInfo serverInfo, String directoryPath, String[] filenames) throws SchedulerException {
		externalApi.removeProgramFiles(serverInfo, directoryPath, filenames);
	}

	/**
	 * 지정된 서버의 지정된 ext root 폴더에서 해당 이름을 갖는 파일을 다운 받는다.
	 */
	public byte[] downloadFile(ServerInfo serverInfo, String filename) throws SchedulerException {
		// Takes a filename only, with no directory argument, unlike the list and remove calls.
		return externalApi.getProgramFile(serverInfo, filename);
	}

	/**
	 * 선택 서버에서 지정된 ext root 폴더 하위에 지정된 이름으로 파일을 업로드한다.
	 */
	public void uploadFile(ServerInfo serverInfo, String filename, byte[] data) throws SchedulerException {
		externalApi.putProgramFile(serverInfo, filename, data);
	}

	/**
     * accessId를 설정한다.
     */
	public void setAccessID(String accessId) throws SchedulerException {
		externalApi.setAccessID(accessId);
	}
}
