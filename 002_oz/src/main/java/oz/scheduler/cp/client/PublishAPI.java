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

/**
 * Same connect, send, receive, release flow as ExternalAPI, but with the GET_FILE, GET_FILELIST,
 * REMOVE_* and CREAT_DIRECTORY type codes.
 */
public class PublishAPI
{
	private SCHDTCPChannel m_Channel = null;
	
	public PublishAPI(String ip, int port)
	{
		m_Channel = new SCHDTCPChannel(new SchedulerInfo(ip, port, "", "", false));
	}
	
	public PublishAPI(String ip, int port, boolean isSSL)
	{
		m_Channel = new SCHDTCPChannel(new SchedulerInfo(ip, port, "", "", isSSL));
	}
	
	public PublishAPI(SchedulerInfo schdInfo)
	{
		m_Channel = new SCHDTCPChannel(schdInfo);
	}
	
	public PublishAPI(String svgFilePath)
	{
		m_Channel = new SCHDTCPChannel(new SchedulerInfo(svgFilePath, "", ""));
	}
	
	/**
	 * 이 메소드는 publish 디렉토리의 리스트를 가져오는 메소드 입니다.
	 * @param svrInfo
	 * @param dirPath
	 * @return 파일 정보 목록
	 * @throws SchedulerException
	 */
	public FileInfo[] getFileList(ServerInfo svrInfo, String dirPath)
            throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		// Each call opens its own connection, and finally releases it even when the server replies
		// with an error.
		try
		{
			OZSCHDRequestFileInfo request = new OZSCHDRequestFileInfo();
			
            /* 서버 연결 정보와 함께 Directory 경로를 보내준다. */
			request.setType(IMessageConst.GET_FILELIST);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			m_Channel.sendMessage(request);

            // OZSCHDRequestFileInfo의 응답은 OZSCHDResponseFileInfo이다.
			OZSCHDResponseFileInfo resp = (OZSCHDResponseFileInfo) m_Channel.receiveMessage();
			return resp.getFileInfo();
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
	 * 이 메소드는 디렉토리를 삭제 하는 메소드 입니다.
	 * @param svrInfo
	 * @param dirPath
	 * @param forceRemove
	 * @throws SchedulerException
	 */
	public void removeDirectory(ServerInfo svrInfo, String dirPath,boolean forceRemove)
	throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();
			
			/* 서버 연결 정보와 함께 Directory 경로를 보내준다. */
			request.setType(IMessageConst.REMOVE_DIRECTORY);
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
	 * 이 메소드는 디렉토리를 생성하는 메소드 입니다.
	 * @param svrInfo
	 * @param dirPath
	 * @throws SchedulerException
	 */
	public void createDirectory(ServerInfo svrInfo, String dirPath)
	throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestCreate request = new OZSCHDRequestCreate();
			
			/* 서버 연결 정보와 함께 Directory 경로를 보내준다. */
			request.setType(IMessageConst.CREAT_DIRECTORY);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			m_Channel.sendMessage(request);
			
			// OZSCHDRequestCreate의 응답은 OZSCHDResponseCreate이다.
			OZSCHDResponseCreate resp = (OZSCHDResponseCreate) m_Channel.receiveMessage();
			// Returning after the read means success is only known once a create response has
			// arrived.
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
	 * 이 메소드는 publish 디렉토리의 파일을 가져오는 메소드 입니다.
	 * @param svrInfo
	 * @param fileName
	 * @return 파일 내용
	 * @throws SchedulerException
	 */
	public byte[] getFile(ServerInfo svrInfo, String fileName)
	throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestFile request = new OZSCHDRequestFile();
			
			/* 서버 연결 정보와 함께 파일 명을 보내준다. */
			request.setType(IMessageConst.GET_FILE);
			request.setServerInfo(svrInfo);
			request.setFileName(fileName);
			m_Channel.sendMessage(request);
			
			// OZSCHDRequestFile(getFile)의 응답은 OZSCHDResponseFile이다.
			OZSCHDResponseFile resp = (OZSCHDResponseFile) m_Channel.receiveMessage();
			// The file content comes back whole in one byte array.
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
	 * 이 메소드는 디렉토리의 파일을 삭제하는 메소드 입니다.
	 * @param svrInfo
	 * @param dirPath
	 * @param fileName
	 * @throws SchedulerException
	 */
	public void removeFiles(ServerInfo svrInfo, String dirPath,String[] fileName)
	throws SchedulerException
	{
		
		/* TCPChannel connect */
		m_Channel.connect();
		try
		{
			OZSCHDRequestRemove request = new OZSCHDRequestRemove();
			
			/* 서버 연결 정보와 함께 Directory 경로와 파일 명을 보내준다. */
			request.setType(IMessageConst.REMOVE_FILE);
			request.setServerInfo(svrInfo);
			request.setDirectory(dirPath);
			// Every name in the array goes out in a single request for the given directory.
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
	 * Delegates to the channel shared by all methods of this instance, so it applies to calls made
	 * after it.
	 */
	public void setAccessID(String accessID)
	throws SchedulerException
	{
		m_Channel.setAccessID(accessID);
	}
	
	/**
	 * 이 메소드는 테스트 메소드 입니다.
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Test run: contacts a local scheduler on port 9521 and asks it for one file through the
		// server described below.
		PublishAPI api = new PublishAPI("127.0.0.1", 9521);
		ServerInfo svrInfo = new ServerInfo();
		svrInfo.setID("admin");
		svrInfo.setPWD("admin");
		svrInfo.setIP("127.0.0.1");
		svrInfo.setPortNo(8004);
		svrInfo.setIsDaemon(true);
		
		{
			try
			{
				api.getFile(svrInfo, "/pdf/test.pdf");
			}
			catch ( SchedulerException e )
			{
				// Failures are printed, not rethrown, so main always ends normally.
				e.printStackTrace();
			}
		}

		
	}
}
