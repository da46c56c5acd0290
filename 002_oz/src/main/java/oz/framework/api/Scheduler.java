package oz.framework.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import oz.framework.svgviewer.SVGViewerException;
import oz.framework.svgviewer.SchedulerInfo;
import oz.framework.svgviewer.SchedulerRoundRobin;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.cp.client.PublishAPI;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayGroup;
import oz.util.OZMap;
import oz.util.SortProperties;

/**
 * OZ+ Scheduler를 이용해서 문서를 배포 및 스케줄링 하는 class<br/>
 * Scheduler 배포관리에서 사용되는 데이터 변환 및 배포, 스케줄링 등과 같이 기본적인 메소드를 구현한다.
 */
public class Scheduler {
    /**
     * Both clients are built once in each constructor and never reassigned, so every call on this
     * instance goes to the same scheduler endpoint.
     */
    private OutterAPI outterAPI;
    private PublishAPI publishAPI;
    
    /**
     * Shared by every Scheduler in the JVM; each addScheduler call registers one more target that
     * nextScheduler can hand out.
     */
    private static final SchedulerRoundRobin roundRobin = new SchedulerRoundRobin(new ArrayList<SchedulerInfo>());
    public static void addScheduler(String host, int port, String accessId, boolean isSsl) {
        // The first argument is always passed as an empty string by every addScheduler overload
        // here.
        roundRobin.addSchedulerInfo("", host, port, accessId, isSsl);
    }

    public static void addScheduler(String host, String url) {
        roundRobin.addSchedulerInfo("", host, url);
    }

    /**
     * The extra flag is passed straight to the round robin list, which decides how it is used.
     */
    public static void addScheduler(String host, int port, String accessId, boolean isSsl, boolean roundRobinOrCluster) {
        roundRobin.addSchedulerInfo("", host, port, accessId, isSsl, roundRobinOrCluster);
    }

    public static void addScheduler(String host, String url, boolean roundRobinOrCluster) {
        roundRobin.addSchedulerInfo("", host, url, roundRobinOrCluster);
    }

    /**
     * Returns null, not an exception, when the round robin list reports an SVGViewerException, so
     * callers must check for null before use.
     */
    public static Scheduler nextScheduler() {
        SchedulerInfo schedulerInfo = null;
        try {
            schedulerInfo = roundRobin.getSchedulerInfo();
        }
        catch (SVGViewerException e) {
            return null;
        }

        // Each call builds a new Scheduler with fresh clients for the chosen target; nothing is
        // cached or reused between calls.
        return new Scheduler(schedulerInfo);
    }

    /**
     * Scheduler class 생성자
     * 
     * @param host host name 또는 IP Address
     * @param port Scheduler Service가 기동되어 있는 port
     * @exception SchedulerException TCP/IP 접속에 오류가 발생했을 경우 전달되는 exception
     */
    public Scheduler(String host, int port) throws SchedulerException {
        this.outterAPI = new OutterAPI(host, port);
        this.publishAPI = new PublishAPI(host, port);
    }

    /**
     * SSL을 지원하는 Scheduler class 생성자
     * 
     * @param host host name 또는 IP Address
     * @param port Scheduler Service가 기동되어 있는 port
     * @param isSsl OZ+ Scheduler와 ssl 통신을 할 경우 true
     * @exception SchedulerException 접속에 오류가 있을 경우
     */
    public Scheduler(String host, int port, boolean isSsl) throws SchedulerException {
        this.outterAPI = new OutterAPI(host, port, isSsl);
        this.publishAPI = new PublishAPI(host, port, isSsl);
    }

    /**
     * Private so scheduler entries taken from the round robin list reach this class only through
     * nextScheduler.
     */
    private Scheduler(SchedulerInfo info) {
        this.outterAPI = new OutterAPI(info);
        this.publishAPI = new PublishAPI(info);
    }
    
    public Scheduler(String url) throws SchedulerException {
        this.outterAPI = new OutterAPI(url);
        this.publishAPI = new PublishAPI(url);
    }

    /**
     * OZ+ Scheduler가 작동중인 경우 실행을 중지한다<br/>
     * 
     * @param info 서버 접속 정보
     * @param bImmediately true : 현재 작동중인 Task 중단 후 즉시 종료, false : Task가 끝날 때까지 대기한 후 종료
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public void stop(ServerInfo info, boolean bImmediately) throws SchedulerException {
        this.outterAPI.stopScheduler(info, bImmediately);
    }

    /**
     * 스케줄에 등록된 Task를 삭제한다<br/>
     * 
     * @param info 서버 접속 정보
     * @param szTaskID 삭제할 TaskId
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public void removeTask(ServerInfo info, String szTaskID) throws SchedulerException {
        this.outterAPI.removeTaskInfo(info, szTaskID);
    }

    /**
     * OZ+ Scheduler에서 배포/스케줄링 작업을 수행한 history를 가져온다<br/>
     * 
     * @param info 서버 접속 정보
     * @param szTaskID TaskId
     * @param szFromDate 시작일
     * @param szToDate 종료일
     * @return Scheduler History 정보 Array
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see TaskResult
     * @see ServerInfo
     */
    public TaskResult[] getTaskResult(ServerInfo info, String szTaskID, String szFromDate, String szToDate) throws SchedulerException {
        return this.outterAPI.getTaskResultList(info, szTaskID, szFromDate, szToDate);
    }

    /**
     * OZ+ Scheduler에서 배포/스케줄링 작업을 수행한 history를 가져온다<br/>
     * 
     * @param info 서버 접속 정보
     * @param szTaskID TaskId
     * @param szFromDate 시작일
     * @param szToDate 종료일
     * @param iCount 가져올 배포 Log 개수
     * @return Scheduler History 정보 Array
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see TaskResult
     * @see ServerInfo
     */
    public TaskResult[] getTaskResult(ServerInfo info, String szTaskID, String szFromDate, String szToDate, int iCount) throws SchedulerException {
        return this.outterAPI.getTaskResultList(info, szTaskID, szFromDate, szToDate, iCount);
    }

    /**
     * OZ+ Scheduler가 기동되어 있는 서버에서 파일을 가져와 로컬 경로에 저장한다<br/>
     * 
     * @param info 서버 접속 정보
     * @param szFileID 파일 ID
     * @param szTargetPath 파일을 저장할 로컬 경로
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @exception IOException File처리 작업을 수행할 수 없는 경우 ( ex : 디스크 용량 초과 )
     * @return 만들어진 File 객체
     * @see ServerInfo
     */
    public File getFile(ServerInfo info, String szFileID, String szTargetPath) throws SchedulerException, IOException {
        // Kept outside the try so the finally block can still close the stream when the write or
        // the download fails.
        BufferedOutputStream bos = null;

        try {
            // An existing file at this path is overwritten; a failed download can leave it
            // truncated or empty.
            File fileName = new File(szTargetPath);
            bos = new BufferedOutputStream(new FileOutputStream(fileName));

            // The whole file is held in memory as one byte array before it is written to disk.
            bos.write(this.publishAPI.getFile(info, szFileID));
            bos.flush();
            // This close runs before the return; the second close in finally then has nothing left
            // to release.
            bos.close();

            return fileName;
        }
        catch (SchedulerException ex) {
            ex.printStackTrace();
            // The exception is printed and then rethrown unchanged, so the caller still sees the
            // original type.
            throw ex;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * OZ+ Scheduler의 환경설정 값을 얻어온다
     * 
     * @param info 서버 접속 정보
     * @return 새로 만들어진 SortProperties 객체
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public SortProperties getConfiguration(ServerInfo info) throws SchedulerException {
        return this.outterAPI.getSchedulerConfig(info);
    }

    /**
     * 새로운 스케줄링 Task를 등록한다<br/>
     * SortProperties 객체에 PDF/TIF 생성, 배포 및 스케줄 관련 정보를 입력해야 한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 등록된 TaskID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public String createTask(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.setTaskInfo(info, taskProperties, additionalInfo);
    }

    /**
     * 새로운 스케줄링 Task를 등록한다<br/>
     * SortProperties 객체에 PDF/TIF 생성, 배포 및 스케줄 관련 정보를 입력해야 한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 등록된 TaskID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public String createTaskEx(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.setTaskInfoEx(info, taskProperties, additionalInfo);
    }

    /**
     * 스케줄에 등록된 Task 정보를 읽는다<br/>
     * SortProperties 객체에 PDF/TIF 생성, 배포 및 스케줄 관련 정보가 리턴된다
     * 
     * @param info 서버 접속 정보
     * @param taskID 읽을 TaskID
     * @return PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 property Array
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public SortProperties[] getTaskProperties(ServerInfo info, String taskID) throws SchedulerException {
        return this.outterAPI.getTaskInfo(info, taskID);
    }

    /**
     * 스케줄에 등록된 Task를 갱신한다<br/>
     * 기존의 TaskID가 유지된다
     * 
     * @param info 서버 접속 정보
     * @param taskID 갱신할 TaskID
     * @param taskProperties PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 등록된 TaskID
     * @exception SchedulerException taskID가 비어 있거나 TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     * @see #createTask(ServerInfo, SortProperties, SortProperties)
     */
    public String modifyTask(ServerInfo info, String taskID, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        // An empty ID is rejected here, before the properties are changed, so a bad call leaves
        // taskProperties as it was.
        if ((taskID == null) || ("".equals(taskID))) {
            throw new SchedulerException("Can't modify scheduled task. taskid is not value or null.");
        }

        // These two keys make setTaskInfo edit the existing task instead of creating one; this is
        // the only difference from createTask.
        taskProperties.setProperty("cfg.type", "edit");
        // The caller's properties object is changed in place, so it keeps the edit keys after this
        // call returns.
        taskProperties.setProperty("cfg.task_id", taskID);

        return this.outterAPI.setTaskInfo(info, taskProperties, additionalInfo);
    }

    /**
     * PDF/TIF 생성 및 배포 작업을 수행한다<br/>
     * 작업 수행 시 Task 등록 과정없이 바로 PDF/TIF 작업을 수행한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public boolean makePDFByPooling(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.makePDFByPooling(info, taskProperties, additionalInfo);
    }

    /**
     * PDF/TIF 생성 및 배포 작업을 수행한다<br/>
     * 작업 수행 시 Task 등록 과정없이 바로 PDF/TIF 작업을 수행한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public boolean makePDF(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.makePDF(info, taskProperties, additionalInfo);
    }

    /**
     * 내보내기 작업을 수행한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties 내보내기 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public boolean export(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.export(info, taskProperties, additionalInfo);
    }

    /**
     * 내보내기 작업을 바로 수행하고 결과를 반환한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties 내보내기 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 내보내기 결과
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public DirectExportResult directExport(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.directExport(info, taskProperties, additionalInfo);
    }

    /**
     * 내보내기 작업을 바로 수행하고 결과를 반환한다<br/>
     * 오류는 exception 대신 결과 객체로 전달된다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties 내보내기 관련 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 내보내기 결과
     * @see ServerInfo
     */
    public DirectExportResult directExportResult(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) {
        // Unlike directExport, this declares no checked exception; failures come back inside the
        // result object.
        return this.outterAPI.directExportResult(info, taskProperties, additionalInfo);
    }

    /**
     * 문서를 OZ+ Scheduler 환경에 있는 장치에 인쇄 명령을 수행한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties 문서를 OZ+ Scheduler 환경에 있는 장치에 인쇄 명령 시 필요한 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public boolean print(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.print(info, taskProperties, additionalInfo);
    }

    /**
     * 문서를 OZ+ Scheduler 환경에 있는 장치에 바로 인쇄하고 그 결과를 반환한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties 문서를 OZ+ Scheduler 환경에 있는 장치에 인쇄 명령 시 필요한 정보가 담긴 property
     * @param additionalInfo 추가정보
     * @return 인쇄 결과
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public DirectPrintResult directPrint(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.directPrint(info, taskProperties, additionalInfo);
    }

    /**
     * 스케줄에 등록된 Task에 대해서 Resume를 설정한다
     * 
     * @param info 서버 접속 정보
     * @param taskID Resume시킬 TaskID
     * @return 항상 true
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public boolean taskResume(ServerInfo info, String taskID) throws SchedulerException {
        this.outterAPI.setTaskResume(info, taskID);
        // Always true; a failure shows up only as a SchedulerException from the call above.
        return true;
    }

    /**
     * 스케줄에 등록된 Task에 대해서 Pause를 설정한다
     * 
     * @param info 서버 접속 정보
     * @param taskID Pause시킬 TaskID
     * @return 항상 true
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public boolean taskPause(ServerInfo info, String taskID) throws SchedulerException {
        this.outterAPI.setTaskPause(info, taskID);
        // Always true, as in taskResume; errors arrive only as exceptions.
        return true;
    }

    /**
     * 스케줄에 등록된 Task 정보를 읽어온다<br/>
     * ScheduledTask 객체에 PDF/TIF 생성, 배포 및 스케줄 관련 정보가 리턴된다
     * 
     * @param info 서버 접속 정보
     * @return PDF/TIF 생성, 배포 및 스케줄 관련 정보가 담긴 ScheduledTask Array
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     * @see ScheduledTask
     */
    public ScheduledTask[] getTask(ServerInfo info) throws SchedulerException {
        return this.outterAPI.getTaskInfoList(info);
    }

    /**
     * OZ+ Scheduler의 환경설정 값을 변경한다
     * 
     * @param info 서버 접속 정보
     * @param schedulerProperties OZ+ Scheduler의 환경설정 값
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public void modifyConfiguration(ServerInfo info, SortProperties schedulerProperties) throws SchedulerException {
        this.outterAPI.setSchedulerConfig(info, schedulerProperties);
    }

    /**
     * Scheduler Service 기동 여부 확인
     * 
     * @return boolean 동작 여부
     */
    public boolean ping() {
        return this.outterAPI.ping();
    }

    /**
     * 특수일(휴일) 정보 조회
     * 
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public OZMap getTaskHolidayInfoList() throws SchedulerException {
        return this.outterAPI.getTaskHolidayInfoList();
    }

    /**
     * 특수일(휴일) 그룹 정보 조회
     * 
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public OZMap getTaskHolidayGroupInfoList() throws SchedulerException {
        return this.outterAPI.getTaskHolidayGroupInfoList();
    }

    /**
     * 특수일(휴일) 정보 추가
     * 
     * @param holidayInfo 특수일(휴일) 정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean addTaskHolidayInfo(TaskHolidayInfo holidayInfo) throws SchedulerException {
        return this.outterAPI.addTaskHoliday(holidayInfo);
    }

    /**
     * 휴일정보 수정
     * 
     * @param uid 수정할 특수일(휴일) ID
     * @param holidayInfo 특수일(휴일) 정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean modifyTaskHolidayInfo(String uid, TaskHolidayInfo holidayInfo) throws SchedulerException {
        return this.outterAPI.modifyTaskHoliday(uid, holidayInfo);
    }

    /**
     * 휴일정보 삭제
     * 
     * @param uid 삭제할 특수일(휴일) ID
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean deleteTaskHolidayInfo(String uid) throws SchedulerException {
        // A single ID is wrapped in a one-element array so both overloads use the same batch
        // delete.
        String[] array = {uid
        };
        return this.outterAPI.deleteTaskHoliday(array);
    }

    /**
     * 휴일정보 삭제
     * 
     * @param uid 삭제할 특수일(휴일) ID Array
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean deleteTaskHolidayInfo(String[] uid) throws SchedulerException {
        return this.outterAPI.deleteTaskHoliday(uid);
    }

    /**
     * 휴일 그룹 추가
     * 
     * @param holidayGroupInfo 특수일(휴일) 그룹 정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean addTaskHolidayGroupInfo(TaskHolidayGroup holidayGroupInfo) throws SchedulerException {
        return this.outterAPI.addTaskHolidayGroup(holidayGroupInfo);
    }

    /**
     * 휴일 그룹 수정
     * 
     * @param uid 수정할 특수일(휴일) 그룹 ID
     * @param holidayGroupInfo 특수일(휴일) 그룹 정보
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean modifyTaskHolidayGroupInfo(String uid, TaskHolidayGroup holidayGroupInfo) throws SchedulerException {
        return this.outterAPI.modifyTaskHolidayGroup(uid, holidayGroupInfo);
    }

    /**
     * 휴일 그룹 삭제
     * 
     * @param uid 삭제할 특수일(휴일) 그룹 ID
     * @return 성공 여부
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public boolean deleteTaskHolidayGroupInfo(String uid) throws SchedulerException {
        return this.outterAPI.deleteTaskHolidayGroup(uid);
    }

    /**
     * 데이터 수정 내역 저장
     * 
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public void saveTaskHoliday() throws SchedulerException {
        // Holiday changes made above are written only when this is called.
        this.outterAPI.saveTaskHoliday();
    }

    /**
     * OZS 파일명 리스트 조회
     * 
     * @param jobId 조회할 OZS 파일이 존재하는 디렉토리 Job ID
     * @return OZS 파일명의 리스트 배열
     */
    public String[] getOZSList(String jobId) {
        return this.outterAPI.getOZSList(jobId);
    }

    /**
     * OZS의 버전을 변환하는 명령을 수행
     * 
     * @param jobId ConvertVer 실행할 Job ID
     * @param ozsFile ConvertVer 실행할 OZS File
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public void ozsVerConv(String jobId, String ozsFile) throws SchedulerException {
        this.outterAPI.ozsVerConv(jobId, ozsFile);
    }

    /**
     * OZ Scheduler를 통해서 내보내기 작업을 하고 그 결과를 ByteArray로 전달해 주는 역할을 한다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties 생성, 배포 및 스케줄 관련 정보가 담긴 property
     * @param additionalInfo 추가 정보
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public Hashtable directExportByteArray(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo) throws SchedulerException {
        return this.outterAPI.directExportByteArray(info, taskProperties, additionalInfo);
    }

    /**
     * Job에 대한 예상 수행 대기 시간을 얻는다
     * 
     * @param info 서버 접속 정보
     * @param jobId JobID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public int getTaskWaitTime(ServerInfo info, String jobId) throws SchedulerException {
        return this.outterAPI.getTaskWaitTime(info, jobId);
    }

    /**
     * 대기 중인 task의 수를 얻는다
     * 
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public int getTaskWaitCount() throws SchedulerException {
        return this.outterAPI.getTaskWaitCount();
    }

    /**
     * OZ Scheduler를 통해서 내보내기 작업을 하고 결과 파일을 지정한 디렉토리에 저장한다<br/>
     * 디렉토리가 없으면 새로 만든다
     * 
     * @param info 서버 접속 정보
     * @param taskProperties OZ Scheduler 호출 시 사용될 Configuration 정보가 담긴 property
     * @param additionalInfo 추가 정보
     * @param directory 결과파일이 생성될 디렉토리
     * @exception SchedulerException 디렉토리를 쓸 수 없거나 TCP/IP 접속에 오류가 있을 경우
     * @see ServerInfo
     */
    public Hashtable directExportFiles(ServerInfo info, SortProperties taskProperties, SortProperties additionalInfo, String directory)
            throws SchedulerException {
        File f = new File(directory);
        // A path that exists but is a file fails with code 20601002 before any request is sent to
        // the server.
        if (f.exists()) {
            if (!f.isDirectory()) {
                throw new SchedulerException(20601002, "'" + f + "' is not a directory"); //Not a directory
            }
        } else if (!f.mkdirs()) {
            throw new SchedulerException(20601001, "can't make a directory '" + f + "'.."); //Fail to make the directory
        }
        else{
        	// Reached only when the directory did not exist and was just created.
        	System.out.println(f+" directory is newly created.");
        }
        // The server call is made only after the directory is known to exist.
        return this.outterAPI.directExportFiles(info, taskProperties, additionalInfo, directory);
    }

    /**
     * Scheduler 배포관리 상태를 반환한다
     * 
     * @return 현재 상태
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public String getCurrentStatus() throws SchedulerException {
        return this.outterAPI.getCurrentStatus();
    }

    /**
     * OZ+ Scheduler 응답 대기시간을 설정한다
     * 
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public void setReceiveTimeout(int timeout) throws SchedulerException {
        this.outterAPI.setReceiveTimeout(timeout);
    }

    /**
     * OZ Scheduler HTML to E-Form 서비스를 요청하고 결과를 기다린다<br/>
     * 
     * @param taskId 수행할 task ID
     * @param postBody 요청 body
     * @param timeout 기다릴 응답 대기시간
     * @return 결과 byte 값
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public byte[] requestSyncHtml2eForm(String taskId, byte[] postBody, long timeout) throws SchedulerException {
        return this.outterAPI.requestSyncHtml2eForm(taskId, postBody, timeout);
    }

    /**
     * OZ Scheduler HTML to E-Form 서비스를 비동기로 요청한다<br/>
     * 
     * @param taskId 수행할 task ID
     * @param postBody 요청 body
     * @return 요청 ID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public String requestAsyncHtml2eForm(String taskId, byte[] postBody) throws SchedulerException {
        return this.outterAPI.requestAsyncHtml2eForm(taskId, postBody);
    }

    /**
     * 비동기로 요청한 작업의 상태를 확인한다
     * 
     * @param reqId 상태를 확인할 작업의 요청 ID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @return 확인 결과
     */
    public boolean checkAsyncHtml2eForm(String reqId) throws SchedulerException {
        return this.outterAPI.checkAsyncHtml2eForm(reqId);
    }

    /**
     * 비동기로 요청한 HTML to E-Form 작업의 결과를 반환한다<br/>
     * 
     * @param reqId 결과를 가져올 작업의 요청 ID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @return 결과 byte 값
     */
    public byte[] getAsyncHtml2eForm(String reqId) throws SchedulerException {
        return this.outterAPI.getAsyncHtml2eForm(reqId);
    }

    /**
     * 비동기로 요청한 HTML to E-Form 작업의 결과를 반환한다<br/>
     * 
     * @param reqId 결과를 가져올 작업의 요청 ID
     * @param timeout 기다릴 응답 대기시간
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @return 결과 byte 값
     */
    public byte[] getAsyncHtml2eForm(String reqId, long timeout) throws SchedulerException {
        return this.outterAPI.getAsyncHtml2eForm(reqId, timeout);
    }

    /**
     * 등록한 TaskID의 수행 중인 Task 작업을 취소요청한다
     * 
     * @param taskId 취소 요청할 작업의 TaskID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @return 취소요청 성공 여부
     */
    public boolean cancelTask(String taskId) throws SchedulerException {
        return this.outterAPI.cancelTask(taskId);
    }

    /**
     * 등록한 TaskID의 수행 중인 Task 작업 여부를 확인한다
     * 
     * @param taskId 작업 수행 여부를 확인할 TaskID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     * @return 작업 수행 여부
     */
    public boolean checkTaskRunningStatus(String taskId) throws SchedulerException {
        return this.outterAPI.checkTaskRunningStatus(taskId);
    }

    /**
     * 액세스 ID를 설정한다
     * 
     * @param accessID 설정할 액세스 ID
     * @exception SchedulerException TCP/IP 접속에 오류가 있을 경우
     */
    public void setAccessID(String accessID) throws SchedulerException {
        this.outterAPI.setAccessID(accessID);
    }
}
