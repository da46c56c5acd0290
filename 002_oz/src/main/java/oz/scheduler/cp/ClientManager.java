package oz.scheduler.cp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.FileInfo;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.item2.ItemResult;
import oz.util.SortProperties;
import oz.util.json.JSONObject;

public class ClientManager {
	/**
	 * Never assigned, so getInstance always returns a new ClientManager with its own API objects.
	 */
	private static ClientManager instance = null;
	public static ClientManager getInstance() {
		if(instance == null){
			// A fresh instance is created on every call; state in the API objects below is not
			// shared between callers.
			return new ClientManager();
		}
		else
			return instance;
	}

	/**
	 * Requests for the scheduler working directory go here; published files go to publishedFiles.
	 */
	private ExternalProgramsAPI externalPrograms = new ExternalProgramsAPI();
	private OutterProcAPI proces = new OutterProcAPI();
	private PublishedFilesAPI publishedFiles = new PublishedFilesAPI();	

	/**
	 * 저장파일 목록 조회
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @return 해당 디렉터리에 대한 파일 목록
	 * @throws SchedulerException - 에러 발생 시 
	 */
	public FileInfo[] getFileList(ServerInfo serverInfo, String dir) throws SchedulerException {
		return publishedFiles.getFileList(serverInfo, dir);
	}

	/**
	 * 저장파일 디렉터리 삭제
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @param deleteAll - 전체 삭제 여부
	 * @throws SchedulerException - 에러 발생 시 
	 */
	public void removeDirectory(ServerInfo serverInfo, String dir, boolean deleteAll) throws SchedulerException {
		publishedFiles.removeDirectory(serverInfo, dir, deleteAll);
	}			

	/**
	 * 저장파일 디렉터리 생성
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @throws SchedulerException - 에러 발생 시 
	 */
	public void createDirectory(ServerInfo serverInfo, String dir) throws SchedulerException {
		publishedFiles.createDirectory(serverInfo, dir);
	}

	/**
	 * 저장파일 파일 조회
	 * @param serverInfo - 서버정보
	 * @param fileName - 파일 명 (경로명 포함)
	 * @return 파일 내용
	 * @throws SchedulerException - 에러 발생 시
	 */
	public byte[] getFile(ServerInfo serverInfo, String fileName) throws SchedulerException {
		return publishedFiles.getFile(serverInfo, fileName);
	}

	/**
	 * 저장파일 파일 삭제
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @param fileList - 파일 목록
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void removeFiles(ServerInfo serverInfo, String dir, String[] fileList) throws SchedulerException {
		publishedFiles.removeFiles(serverInfo, dir, fileList);
	}

	/**
	 * 스케줄러 Working 디렉터리 관리
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @return 해당 디렉터리에 대한 파일 목록
	 * @throws SchedulerException - 에러 발생 시 
	 */
	public FileInfo[] getProgramFileList(ServerInfo serverInfo, String dir) throws SchedulerException {
		return externalPrograms.getFileList(serverInfo, dir);
	}

	/**
	 * 스케줄러 Working 디렉터리 삭제
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @param deleteAll - 전체 삭제 여부
	 * @throws SchedulerException - 에러 발생 시 
	 */
	public void removeProgramDirectory(ServerInfo serverInfo, String dir, boolean deleteAll) throws SchedulerException {
		externalPrograms.removeDirectory(serverInfo, dir, deleteAll);
	}			

	/**
	 * 스케줄러 Working 디렉터리 생성
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @throws SchedulerException - 에러 발생 시 
	 */
	public void createProgramDirectory(ServerInfo serverInfo, String dir) throws SchedulerException {
		externalPrograms.createDirectory(serverInfo, dir);
	}

	/**
	 * 스케줄러 Working 파일 조회
	 * @param serverInfo - 서버정보
	 * @param fileName - 파일 명 (경로명 포함)
	 * @return 파일 내용
	 * @throws SchedulerException - 에러 발생 시
	 */
	public byte[] getProgramFile(ServerInfo serverInfo, String fileName) throws SchedulerException {
		return externalPrograms.getFile(serverInfo, fileName);
	}

	/**
	 * 스케줄러 Working 파일 삭제
	 * @param serverInfo - 서버정보
	 * @param dir - 디렉터리 명
	 * @param fileList - 파일 목록
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void removeProgramFiles(ServerInfo serverInfo, String dir, String[] fileList) throws SchedulerException {
		externalPrograms.removeFiles(serverInfo, dir, fileList);
	}	

	/**
	 * Working 디렉터리에 파일 송신
	 * @param serverInfo - 서버정보
	 * @param fileName - 파일 명 (경로명 포함)
	 * @param fileContent - 파일 내용
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void putProgramFile(ServerInfo serverInfo, String fileName, byte[] fileContent) throws SchedulerException {
		externalPrograms.putFile(serverInfo, fileName, fileContent);
	}
	
	/**
	 * 스케즐 수행 
	 * @param serverInfo - 서버정보
	 * @param taskInfo - 스케줄 작업 내용
	 * @param paramInfo - 환경 변수 
	 * @return 수행된 작업의 키
	 * @throws SchedulerException - 에러 발생 시
	 */
	public String setTaskInfo(ServerInfo serverInfo, SortProperties taskInfo, SortProperties paramInfo) throws SchedulerException {
	    return proces.setTaskInfo(serverInfo, taskInfo, paramInfo);
	}

	/**
	 * 작업 스케줄 정보 조회
	 * @param serverInfo - 서버정보
	 * @param idx - 작업 index 
	 * @return 스케줄 정보
	 * @throws SchedulerException - 에러 발생 시
	 */
	public SortProperties[] getTaskInfo(ServerInfo serverInfo, String idx) throws SchedulerException {
		return proces.getTaskInfo(serverInfo, idx);
	}

    /**
     * 작업 스케줄 리스트 조회
     * @param serverInfo - 서버정보
     * @return 스케줄 정보 리스트
     * @throws SchedulerException - 에러 발생 시
     */
    public ScheduledTask[] getTaskInfoList(ServerInfo serverInfo) throws SchedulerException {
        return proces.getTaskInfoList(serverInfo);
    }

    /**
     * 작업 결과 리스트 조회
     * @param serverInfo - 서버정보
     * @param schedulerID - 작업 index
     * @param from - 작업 시작일
     * @param to - 작업 종료일
     * @return 작업 결과 정보 목록
     * @throws SchedulerException - 에러 발생 시
     */
    public TaskResult[] getTaskResultList(ServerInfo serverInfo, String schedulerID, 
            String from, String to) throws SchedulerException {
    	// Same as the indexed overload with index 0, the first page of results.
    	return proces.getTaskResultList(serverInfo, schedulerID, from, to, 0);
    }

    /**
     * 작업 결과 아이템 리스트 조회
     * @param serverInfo - 서버정보
     * @param itemCode - 아이템 코드
     * @param from - 작업 시작일
     * @param to - 작업 종료일
     * @return 작업 결과 정보 목록
     * @throws SchedulerException - 에러 발생 시
     */
    public ItemResult[] getItemResultList(
    		ServerInfo serverInfo, String itemCode, String from, String to) throws SchedulerException{
        // Uses index 0, the first page of item results.
        return proces.getItemResultList(serverInfo, itemCode, from, to, 0);
    }
    

	/**
	 * 아이템 설정 
	 * @return 설정한 아이템의 키
	 * @throws SchedulerException - 에러 발생 시
	 */
	public String setItemInfo(ServerInfo serverInfo, JSONObject jsonObject, InputStream[] inputStreams) throws SchedulerException {
		return proces.setItemInfo(serverInfo, jsonObject, inputStreams);
	}	

	/**
	 * 아이템 삭제 
	 * @param serverInfo - 서버정보
	 * @param key - 설정 아이템의 키
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void removeItemInfo(ServerInfo serverInfo, String key) throws SchedulerException {
		proces.removeItemInfo(serverInfo, key);
	}	

	/**
	 * 작업 결과 리스트 조회(인덱스 정보를 사용)
	 * @param serverInfo - 서버정보
	 * @param schedulerID - 작업 index
	 * @param from - 작업 시작일
	 * @param to - 작업 종료일
	 * @param index - 결과 목록 index
	 * @return 작업 결과 정보 목록
	 * @throws SchedulerException - 에러 발생 시
	 */
	public TaskResult[] getTaskResultList(ServerInfo serverInfo, String schedulerID, 
	        String from, String to, int index) throws SchedulerException {
        return proces.getTaskResultList(serverInfo, schedulerID, from, to, index);
	}

	/**
	 * 작업 스케줄정보 파일 송신
	 * @param serverInfo - 서버정보
	 * @param jobID - 작업 index
	 * @return 해당 작업에 대한 스케줄 내용
	 * @throws SchedulerException - 에러 발생 시        
	 */
	public byte[] getTaskInfoFile(ServerInfo serverInfo, String jobID) throws SchedulerException {
	    return proces.getTaskInfoFile(serverInfo, jobID);
	}

	/**
	 * 스케줄 작업 취소
	 * @param serverInfo - 서버정보
	 * @param schedulerID - 스케줄러 ID
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void removeTaskInfo(ServerInfo serverInfo, String schedulerID) throws SchedulerException {
		proces.removeTaskInfo(serverInfo, schedulerID);
	}	

	/**
	 * 스케줄러 종료 요청
	 * @param serverInfo - 서버정보
	 * @param imediately - 즉시 종료 여부
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void stopScheduler(ServerInfo serverInfo, boolean imediately) throws SchedulerException {
	    proces.stopScheduler(serverInfo, imediately);
	}

	/**
	 * 스케줄러 재기동 요청
	 * @param serverInfo - 서버정보
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void restartScheduler(ServerInfo serverInfo) throws SchedulerException {
		proces.restartScheduler(serverInfo);
	}

	/**
	 * 스케줄러 설정 정보 
	 * @param serverInfo - 서버정보
	 * @return 스케줄러 설정 정보
	 * @throws SchedulerException - 에러 발생 시
	 */
	public SortProperties getSchedulerConfig(ServerInfo serverInfo) throws SchedulerException {
		return proces.getSchedulerConfig(serverInfo);
	}	

	/**
	 * 스케줄러 설정 변경
	 * @param serverInfo - 서버정보
	 * @param prop - 설정 정보
	 * @throws SchedulerException - 에러 발생 시     
	 */
	public void setSchedulerConfig(ServerInfo serverInfo, SortProperties prop) throws SchedulerException {
	    proces.setSchedulerConfig(serverInfo, prop);
	}   

	/**
	 * 스케줄 작업 중지 
	 * @param serverInfo - 서버정보
	 * @param schedulerID - 스케줄러 ID
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void setTaskPause(ServerInfo serverInfo, String schedulerID) throws SchedulerException {
	    proces.setTaskPause(serverInfo, schedulerID);
	}

	/**
	 * 스케줄 작업 재시작  
	 * @param serverInfo - 서버정보
	 * @param schedulerID - 스케줄러 ID
	 * @throws SchedulerException - 에러 발생 시
	 */
	public void setTaskResume(ServerInfo serverInfo, String schedulerID) throws SchedulerException {
	    proces.setTaskResume(serverInfo, schedulerID);
	}
	
	
	/**
	 * PDF작업 요청 
	 * @param serverInfo - 서버정보
	 * @param prop  - 스케줄 작업 정보
	 * @throws SchedulerException - 에러 발생 시     
	 */
	public boolean makePDF(ServerInfo serverInfo, SortProperties prop, SortProperties itemInfo) throws SchedulerException {
	    return proces.makePDF(serverInfo, prop, itemInfo);
	}
	
	/**
	 * EXPORT작업 요청 
	 * @param serverInfo - 서버정보
	 * @param prop - 스케줄 작업 정보
	 * @throws SchedulerException - 에러 발생 시     
	 */
	public DirectExportResult export(ServerInfo serverInfo, SortProperties prop, SortProperties itemInfo, boolean resultInfo) throws SchedulerException {
        return proces.export(serverInfo, prop, itemInfo, resultInfo);
    }

    /**
     * PRINT작업 요청 
     * @param serverInfo - 서버정보
     * @param prop - 스케줄 작업 정보
     * @param itemInfo - 작업환경 변수 
     * @throws SchedulerException - 에러 발생 시     
     */
    public DirectPrintResult print(ServerInfo serverInfo, SortProperties prop, SortProperties itemInfo) throws SchedulerException {
        return proces.print(serverInfo, prop, itemInfo);
    }
    
    /**
     * ExportByteArray작업 요청 
     * @param serverInfo - 서버정보
     * @param prop - 스케줄 작업 정보
     * @param resultInfo - 결과 정보 요청 여부
     * @throws SchedulerException - 에러 발생 시
     */
    public Hashtable exportByteArray(ServerInfo serverInfo, SortProperties prop, SortProperties itemInfo, boolean resultInfo) throws SchedulerException {
        return proces.exportByteArray(serverInfo, prop, itemInfo, resultInfo);
    }

    /**
     * 서버 로그인 요청
     * @param serverInfo - 서버정보
     * @return 로그인 성공 여부
     * @throws SchedulerException - 에러 발생 시   
     */
    public boolean loginToServer(ServerInfo serverInfo) throws SchedulerException {
        return proces.login( serverInfo ) ;
    }
    
    /**
     * 로그 설정 조회
     * @return 로그 설정
     * @throws SchedulerException - 에러 발생 시
     */
    public SortProperties getLogConfiguration() throws SchedulerException {
        return proces.getLogConfiguration() ;
    }
    
    /**
     * 로그 파일 다운로드  
     * @param imaginaryLogFile
     * @return 로그 내용
     * @throws SchedulerException - 에러 발생 시
     */
    public byte[] getLogFile(String imaginaryLogFile) throws SchedulerException {
        return proces.getLogFile(imaginaryLogFile);
    }
    
    /**
     * 최근 로그 데이타 얻기
     * @param long logStamp
     * @param int sort
     * @param boolean allTail
     * @return 로그 데이터
     * @throws SchedulerException - 에러 발생 시
     */
    public RecentLogData getRecentLogs(long logStamp, int sort, boolean allTail) throws SchedulerException {
        return proces.getRecentLogs(logStamp, sort, allTail) ;
    }

    /**
     * E-FORM MON파일의 최근 로그 데이타 얻기
     * @param long logStamp
     * @param int sort
     * @param boolean allTail
     * @return 로그 데이터
     * @throws SchedulerException - 에러 발생 시
     */
    public RecentLogData getMonRecentLogs(long logStamp, int sort, boolean allTail) throws SchedulerException {
    	return proces.getMonRecentLogs(logStamp, sort, allTail) ;
    }
    
    /**
     * 로그 경로를 리턴살 경우에 사용
     * @return 로그 이미지 파일명 배열
     * @throws SchedulerException - 에러 발생 시
     */
    public String[] getLogFileNames() throws SchedulerException {
        return proces.getLogFileNames() ;
    }
    
    /**
     * E-FORM MON 로그 경로를 리턴살 경우에 사용
     * @return 로그 이미지 파일명 배열
     * @throws SchedulerException - 에러 발생 시
     */
    public String[] getMonLogFileNames() throws SchedulerException {
    	return proces.getMonlogFileNames() ;
    }
    
    /**
     * 지정하는 설정으로 로그 설정을 갱신한다.
     * @param logProperties
     * @throws SchedulerException - 에러 발생 시
     */
    public void setLogConfiguration(SortProperties logProperties) throws SchedulerException {
        proces.setLogConfiguration(logProperties);
    }
    
    /**
     * 지정하는 설정으로 로그 설정을 갱신한다. (확장)
     * @param logProperties
     * @throws SchedulerException - 에러 발생 시
     */
    public void setLogConfigurationEx(SortProperties logProperties) throws SchedulerException {
        proces.setLogConfigurationEx(logProperties);
    }
    
    /**
     * 로그 파일 스트림 얻기  
     * @return
     * @throws SchedulerException - 에러 발생 시
     */
    public InputStream getLogFileStream() throws SchedulerException {
        return proces.getLogFileStream();
    }
    
    /**
     * 로그 파일 목록 얻기  
     * @param fileSize 
     * @return
     * @throws SchedulerException - 에러 발생 시
     */
    public File[] getLogFileList(long fileSize) throws SchedulerException{
    	return proces.getLogFileList(fileSize);
    }
    /**
 	 * 시작일 이후의 로그 파일 목록 얻기  
 	 * @param startDate
 	 * @param fileSize
 	 * @return
 	 * @throws SchedulerException - 에러 발생 시
 	 */
    public File[] getLogFileList(String startDate, long fileSize) throws SchedulerException {
    	return proces.getLogFileList(startDate, fileSize);
    }
    /**
     * MON 로그 파일 목록 얻기  
     * @param fileSize 
     * @return
     * @throws SchedulerException - 에러 발생 시
     */
    public File[] getMonLogFileList(long fileSize) throws SchedulerException{
    	return proces.getMonLogFileList(fileSize);
    }
    /**
 	 * 시작일 이후의 MON 로그 파일 목록 얻기  
 	 * @param startDate
 	 * @param fileSize
 	 * @return
 	 * @throws SchedulerException - 에러 발생 시
 	 */
    public File[] getMonLogFileList(String startDate, long fileSize) throws SchedulerException {
    	return proces.getMonLogFileList(startDate, fileSize);
    }
    /**
 	 * 시작일 이후의 E-FORM MON 로그 파일 목록 얻기  
 	 * @param startDate
 	 * @param fileSize
 	 * @return
 	 * @throws SchedulerException - 에러 발생 시
 	 */
    public File[] getEFormMonLogFileList(String startDate, long fileSize) throws SchedulerException {
    	return proces.getEFormMonLogFileList(startDate, fileSize);
    }
    /**
     * 해당 스케줄러가 정상작동중인지 확인
     * @return
     * @throws SchedulerException - 에러 발생 시
     */
    public String getCurrentStatus() throws SchedulerException {
    	return proces.getCurrentStatus();
    }
    /**
     * 스레드를 죽임
     * @return
     * @throws SchedulerException - 에러 발생 시
     */
    public boolean cancelTask(final String key) throws SchedulerException {
    	return proces.cancelTask(key);
    }
    /**
     * 해당 스레드가 실행중인지 확인
     * @return
     */
    public boolean checkTaskRunningStatus(final String key){
    	return proces.checkTaskRunningStatus(key);    	
    }
    /**
     * Scheduler에서 background 실행되는 쓰레드의 리스트에 추가
     */
    public void putThread(final String key, final String threadName){
    	// Registers a running background thread under key, so it can be found by
    	// checkTaskRunningStatus and cancelTask.
    	proces.getThreadNames().put(key, threadName);
    }
    /**
     * Scheduler에서 background 완료되어 리스트에 값을 제거
     */
    public void removeThread(final String key){
    	// Must be called when the background work ends, or the key stays listed as running.
    	proces.getThreadNames().remove(key);
    }
	/**
	 * Wire format: an int count, then for each pair the key string followed by the value string.
	 * readProperties reads the same order, so both must change together.
	 */
	public static void writeProperties(OZDataOutputStream dos,
			Properties props) throws IOException {
		// propertyNames also returns keys from the defaults of props, so inherited entries are
		// written too.
		Enumeration e = props.propertyNames();
		Vector keys = new Vector();
		while(e.hasMoreElements()){
			keys.add((String)e.nextElement());
		}
		dos.writeInt(keys.size());
		for (int i = 0; i < keys.size(); i++) {
			dos.writeString((String)keys.elementAt(i));
			// The empty default does not arise for keys from propertyNames; it covers a missing
			// value.
			dos.writeString(props.getProperty((String)keys.elementAt(i),""));
		}
	}
	/**
	 * <pre>입력스트림을 받아서 property객체를 생성해 리턴한다.</pre>
	 * @param dis - 입력스트림
	 */
	public static Properties readProperties(OZDataInputStream dis)
	throws IOException {
		/* 파라미터 수를 읽어온다. */
		int size = dis.readInt();

		/* Properties 객체를 생성한다. */
		Properties props = new Properties();

		// size comes from the stream as is; a negative value reads nothing, and duplicate keys
		// keep the last value.
		for (int i = 0; i < size; i++) {
			props.setProperty(dis.readString(), dis.readString());
		}
		return props;
	}

}
