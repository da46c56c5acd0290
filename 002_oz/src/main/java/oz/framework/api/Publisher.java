/*
 * Wraps one PublishAPI to list, create and delete folders, delete files and download files on a
 * publishing server. The target ServerInfo is passed with each call rather than stored.
 * setAccessID forwards an access id to the same delegate.
 */
package oz.framework.api;

import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.PublishAPI;

public class Publisher {
	private PublishAPI publishApi;

	/**
	 * Takes a host and port; the ssl overload adds a flag, and the host-only form leaves the port
	 * to PublishAPI.
	 */
	public Publisher(String host, int port) throws SchedulerException {
		publishApi = new PublishAPI(host, port);
	}

	public Publisher(String host, int port, boolean ssl) throws SchedulerException {
		publishApi = new PublishAPI(host, port, ssl);
	}

	public Publisher(String host) throws SchedulerException {
		publishApi = new PublishAPI(host);
	}

	public FileInfo[] getPublishedFiles(ServerInfo serverInfo, String directoryPath)
			throws SchedulerException {
		// Returns the FileInfo entries the API reports for directoryPath on the given server.
		return publishApi.getFileList(serverInfo, directoryPath);
	}

	/**
	 * 해당 서버에 폴더를 생성한다.
	 */
	public void createFolder(ServerInfo serverInfo, String directoryPath) throws SchedulerException {
		publishApi.createDirectory(serverInfo, directoryPath);
	}

	/**
	 * 해당 서버의 폴더를 삭제한다.
	 */
	public void removeFolder(ServerInfo serverInfo, String directoryPath, boolean recursive) throws SchedulerException {
		publishApi.removeDirectory(serverInfo, directoryPath, recursive);
	}

	/**
	 * 선택 서버에서 지정된 폴더 하위의 해당 이름 파일을 삭제한다.
	 */
	public void removeFiles(ServerInfo serverInfo, String directoryPath, String[] filenames) throws SchedulerException {
		publishApi.removeFiles(serverInfo, directoryPath, filenames);
	}

	/**
	 * 지정된 서버에서 해당 이름을 갖는 파일을 다운 받는다.
	 */
	public byte[] downloadFile(ServerInfo serverInfo, String filename) throws SchedulerException {
		// Takes a filename only, with no separate directory argument, and returns the whole file
		// as a byte array.
		return publishApi.getFile(serverInfo, filename);
	}

	/**
     * accessId를 설정한다.
     */
	public void setAccessID(String accessId) throws SchedulerException {
		publishApi.setAccessID(accessId);
	}
}
