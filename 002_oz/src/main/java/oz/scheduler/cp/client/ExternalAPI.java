/*
 * Client-side calls for managing program files and directories on a scheduler server over an
 * SCHDTCPChannel. Every operation follows the same sequence: connect, fill one request with a type
 * constant, the target ServerInfo and path data, send it, then receive one reply cast to the
 * matching response class. The channel is released in finally, so it is let go whether the call
 * returns or throws.
 */
package oz.scheduler.cp.client;

import oz.framework.svgviewer.SchedulerInfo;
import oz.scheduler.FileInfo;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.message.OZSCHDRequestCreate;
import oz.scheduler.cp.message.OZSCHDRequestFile;
import oz.scheduler.cp.message.OZSCHDRequestFileInfo;
import oz.scheduler.cp.message.OZSCHDRequestRemove;
import oz.scheduler.cp.message.OZSCHDResponseCreate;
import oz.scheduler.cp.message.OZSCHDResponseFile;
import oz.scheduler.cp.message.OZSCHDResponseFileInfo;
import oz.scheduler.cp.message.OZSCHDResponseRemove;

public class ExternalAPI
{
	/**
	 * Built once per instance and reused by every call; each call connects and releases it.
	 */
	private SCHDTCPChannel m_Channel = null;
	
	public ExternalAPI(String ip, int port)
	{
		// Passes empty strings for the two remaining text fields of SchedulerInfo and false for
		// SSL.
		m_Channel = new SCHDTCPChannel(new SchedulerInfo(ip, port, "", "", false));
	}
	
	public ExternalAPI(String ip, int port, boolean isSSL)
	{
		m_Channel = new SCHDTCPChannel(new SchedulerInfo(ip, port, "", "", isSSL));
	}
	
	public ExternalAPI(String svgFilePath)
	{
		// Connection details come from the SchedulerInfo built from this path instead of an
		// explicit address and port.
		m_Channel = new SCHDTCPChannel(new SchedulerInfo(svgFilePath, "", ""));
	}
	
	public ExternalAPI(SchedulerInfo schdInfo)
	{
		m_Channel = new SCHDTCPChannel(schdInfo);
	}

	/**
	 * Returns the FileInfo array carried by the GET_PROGRAM_FILELIST reply for dirPath. A reply of
	 * another type raises ClassCastException from the cast, which the SchedulerException rethrow
	 * does not intercept.
	 */
	public FileInfo[] getProgramFileList(ServerInfo svrInfo, String dirPath)
            throws SchedulerException
	{

		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestFileInfo request = new OZSCHDRequestFileInfo();

			/* 서버 연결 정보와 함께 Directory 경로를 보내준다. */
			request.setType(IMessageConst.GET_PROGRAM_FILELIST);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			m_Channel.sendMessage(request);

			// OZSCHDRequestFileInfo의 응답은 OZSCHDResponseFileInfo이다.
			OZSCHDResponseFileInfo resp = (OZSCHDResponseFileInfo) m_Channel
					.receiveMessage();
			return resp.getFileInfo();
		}
		catch (SchedulerException e)
		{
			throw e;
		}
		finally
		{
			// Runs on success and on any exception, so the channel is released even when
			// receiveMessage fails.
			m_Channel.release();
		}
	}
	
	/**
	 * Sends REMOVE_PROGRAM_DIRECTORY with the forceRemove flag. The reply is read and cast only to
	 * complete the exchange; its content is not inspected.
	 */
	public void removeProgramDirectory(ServerInfo svrInfo, String dirPath,boolean forceRemove)
	throws SchedulerException
	{

		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();

			/* 서버 연결 정보와 함께 Directory 경로를 보내준다. */
			request.setType(IMessageConst.REMOVE_PROGRAM_DIRECTORY);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			request.setForceRemove(forceRemove);
			m_Channel.sendMessage(request);

			// OZSCHDRequestRemove의 응답은 OZSCHDResponseRemove이다.
			OZSCHDResponseRemove resp = (OZSCHDResponseRemove) m_Channel.receiveMessage();
			return;
		}
		catch (SchedulerException e)
		{
			throw e;
		}
		finally
		{
			m_Channel.release();
		}
	}
	
	/**
	 * Same exchange as directory removal but with CREAT_PROGRAM_DIRECTORY and no extra flag. The
	 * OZSCHDResponseCreate reply is not inspected.
	 */
	public void createProgramDirectory(ServerInfo svrInfo, String dirPath)
	throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestCreate request = new OZSCHDRequestCreate();
			
			/* 서버 연결 정보와 함께 Directory 경로를 보내준다. */
			request.setType(IMessageConst.CREAT_PROGRAM_DIRECTORY);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			m_Channel.sendMessage(request);
			
			// OZSCHDRequestCreate의 응답은 OZSCHDResponseCreate이다.
			OZSCHDResponseCreate resp = (OZSCHDResponseCreate) m_Channel.receiveMessage();
			return;
		}
		catch (SchedulerException e)
		{
			throw e;
		}
		finally
		{
			m_Channel.release();
		}
	}
	
	/**
	 * Returns the raw bytes from the OZSCHDResponseFile for GET_PROGRAM_FILE. fileName is sent as
	 * given, with no separate directory argument.
	 */
	public byte[] getProgramFile(ServerInfo svrInfo, String fileName)
	throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestFile request = new OZSCHDRequestFile();
			
			/* 서버 연결 정보와 함께 파일 명을 보내준다. */
			request.setType(IMessageConst.GET_PROGRAM_FILE);
			request.setServerInfo(svrInfo);
			request.setFileName(fileName);
			m_Channel.sendMessage(request);
			
			// OZSCHDRequestFile(getFile)의 응답은 OZSCHDResponseFile이다.
			OZSCHDResponseFile resp = (OZSCHDResponseFile) m_Channel.receiveMessage();
			return resp.getBytes();
			
		}
		catch (SchedulerException e)
		{
			throw e;
		}
		finally
		{
			m_Channel.release();
		}
	}
	
	/**
	 * Uses the same OZSCHDRequestRemove as directory removal, but with REMOVE_PROGRAM_FILE and the
	 * file names in place of the force flag. The type constant is what distinguishes the two
	 * operations.
	 */
	public void removeProgramFiles(ServerInfo svrInfo, String dirPath,String[] fileName)
	throws SchedulerException
	{

		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();

			/* 서버 연결 정보와 함께 Directory 경로와 파일 명을 보내준다. */
			request.setType(IMessageConst.REMOVE_PROGRAM_FILE);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			request.setFiles(fileName);
			m_Channel.sendMessage(request);

			// OZSCHDRequestRemove의 응답은 OZSCHDResponseRemove이다.
			OZSCHDResponseRemove resp = (OZSCHDResponseRemove) m_Channel.receiveMessage();
			return;
		}
		catch (SchedulerException e)
		{
			throw e;
		}
		finally
		{
			m_Channel.release();
		}
	}
	
	/**
	 * Uploads bytes under fileName with PUT_PROGRAM_FILE on the same OZSCHDRequestFile class used
	 * for downloads; only the type and the attached bytes differ.
	 */
	public void putProgramFile(ServerInfo svrInfo, String fileName,byte[] bytes)
	throws SchedulerException
	{

		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestFile request = new OZSCHDRequestFile();

			/* 서버 연결 정보와 함께 파일 명과 내용을 보내준다. */
			request.setType(IMessageConst.PUT_PROGRAM_FILE);
			request.setServerInfo(svrInfo);
			request.setFileName(fileName);
			request.setBytes(bytes);
			m_Channel.sendMessage(request);

			// OZSCHDRequestFile의 응답은 OZSCHDResponseFile이다.
			OZSCHDResponseFile resp = (OZSCHDResponseFile) m_Channel.receiveMessage();
			return;
		}
		catch (SchedulerException e)
		{
			throw e;
		}
		finally
		{
			m_Channel.release();
		}
	}
	
	/**
	 * 이 메소드를 이용하여 접근 ID를 설정할수 있습니다.
	 * @param accessID
	 * @throws SchedulerException
	 */
	public void setAccessID(String accessID)
	throws SchedulerException
	{
		// Only forwards to the channel; no connection is opened here.
		m_Channel.setAccessID(accessID);
	}
	
}
