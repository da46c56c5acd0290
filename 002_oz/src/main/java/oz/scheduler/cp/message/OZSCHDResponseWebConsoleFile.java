/*
 * Web console response that carries either a JSON string or a file's bytes, chosen by a type code
 * written after the base-class fields. On the sending side the setHashTable methods fill result,
 * fileName, errMsg and related fields from a hashtable. write then copies the named file into the
 * output after an int length, gzipping log and monitor files into a temporary copy when requested.
 * On the receiving side read parses the same header. When result is "true" it keeps the live input
 * stream in inputStream, so the caller must read the length and file bytes from getInputStream()
 * before anything else reads that stream.
 */
package oz.scheduler.cp.message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.v1.monitoring.common.Parameters;

/**
 * 웹 콘솔에서 파일을 접근하기 위한 응답<br>
 * 메시지 클래스이다.<br>
 * <br>
 * <br>
 */

public class OZSCHDResponseWebConsoleFile extends OZSCHDResponseAbstract implements IMessageConst {
	private int type;
	/**
	 * Assigned only by read, and only for file-carrying types whose result equals "true" ignoring
	 * case; otherwise it stays null.
	 */
	private OZDataInputStream inputStream = null;
	/** 파일이름 */
	private String fileName = "";
	/** 파일 전체 경로 */
	private String fullPath = "";
	/**
	 * Compared case-insensitively with "true" to decide whether file bytes follow the header.
	 */
	private String result;
	private String threadDump;
	/** 에러 메시지 */
	private String errMsg;

	/** 파일 내용 */
	byte[] content = null;
	/**
	 * Sent and read only for the log, monitor and eform monitor file types; when true, write sends
	 * a compressed copy instead of the file itself.
	 */
	private boolean gzip = false;

	/**
	 * Body for every list, summary and category type that carries no file.
	 */
	private String jsonString;

	/**
	 *	메시지 타입 값을 리턴한다.<br>
	 *@return 메시지 타입 값
	 */
	public int getType(){
		return this.type;
	}

	/**
	 *	메시지 타입을 전달받은 type으로 설정한다.<br>
	 *@param type 메시지 타입값
	 */
	public void setType(  int type){
		this.type=type;
	}

	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기 위한 클래스 명을 등록 */
	public OZSCHDResponseWebConsoleFile() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile" ); }

	/**
	 * 요청받은 JSON 객체의 응답 결과 메시지를 반환한다.<br>
	 *@return 응답 메시지 기록된 JSON 문자열
	 */
	public String getJsonString() {
		return jsonString;
	}

	/**
	 * 요청받은 JSON 객체의 응답 결과 메시지를 설정한다.<br>
	 *@param object 응답 JSON 객체
	 */
	public void setJSONObject( JSONObject object) {
		jsonString = object.toString();
	}

	/**
	 * threadDump 메시지 셋팅<br>
	 */
	public void setThreadDump( String str ){
		threadDump = str;
	}

	/**
	 * threadDump 메시지 반환<br>
	 */
	public String getThreadDump(){
		return threadDump;
	}

	/**
	 * 입력 메시지를 반환한다.<br>
	 *@return inputStream 입력받을 메시지의 시작을 나타낸다.
	 */
	public OZDataInputStream getInputStream(){
		return inputStream;
	}

	/**
	 * 파일의 이름을 설정한다.<br>
	 * @param fileName 설정할파일이름
	 */
	public void setFileName(String fileName){
		this.fileName=fileName;
	}

	/**
	 * 파일의 내용을 설정한다.<br>
	 * @param content 설정할 파일 내용(바이트 코드)
	 */
	public void setContent( byte[] content){
		this.content=content;
	}

	/**
	 * 파일의 내용을 반환한다.<br>
	 * @return content 파일의 내용(바이트 코드)
	 */
	public byte[] getContent(){
		return this.content;
	}

	/**
	 * GZIP 된 내용인지 설정한다.<br>
	 */
	public void setGzip( boolean gzip ) {
		this.gzip = gzip;
	}
	/**
	 * GZIP 된 내용인지 반환한다.<br>
	 */
	public boolean getGzip(){
		return this.gzip;
	}

	/**
	 * 해시 테이블을 생성한다.<br>
	 * @param hashtable 설정할 해시테이블 클래스
	 */
	public void setHashTable( Hashtable hashtable ){
		result = (String)hashtable.get( "result" );
		fileName = (String)hashtable.get( "fileName" );
		errMsg = (String)hashtable.get( "errMsg" );
		// isGzip is optional. Any exception from the cast or the conversion is swallowed and
		// leaves gzip at its previous value.
		if ( hashtable.containsKey( "isGzip" ) ) {
			try {
				gzip = StringUtil.toBoolean( (String)hashtable.get( "isGzip" ) );
			} catch ( Exception e ) {}
		}
	}

	/**
	 * 해시 테이블을 생성한다.<br>
	 * @param hashtable 설정할 해시테이블 클래스
	 */
	public void setHashTableWithPath( Hashtable hashtable ){
		result = (String)hashtable.get( "result" );
		fileName = (String)hashtable.get( "fileName" );
		// fullPath is used only by the heap dump branch of write, which reads the file from this
		// path and then deletes it.
		fullPath = (String)hashtable.get( "fullPath" );
		errMsg = (String)hashtable.get( "errMsg" );
	}

	public void setHashTableWithDump( Hashtable hashtable ) {
		result = (String)hashtable.get( "result" );
		fileName = (String)hashtable.get( "fileName" );
		// The thread dump text is taken from the "dump" key and sent inline rather than as file
		// bytes.
		threadDump = (String)hashtable.get( "dump" );
		errMsg = (String)hashtable.get( "errMsg" );
	}

	/**
	 * 결과값을 반환한다.<br>
	 * @return 결과 값
	 */
	public String getResult(){
		return result;
	}

	/**
	 * 에러 메시지를 반환한다.<br>
	 *@return 에러 메시지
	 */
	public String getErrMsg(){
		return errMsg;
	}

	/**
	 * 파일의이름을 반환한다<br>
	 * @return 파일의 이름
	 */
	public String getFileName(){
		return fileName;
	}

	/**
	 * 입력값으로부터 파일요청 결과값을 읽는다.<br>
	 * @param stream 받을 메시지의 시작
	 */
	public void read(OZDataInputStream stream, int version ) throws IOException {
		super.read(stream, version);
		// The type is read right after the base-class fields and decides how many header strings
		// follow.
		type=stream.readInt();
		switch ( type) {
			case CONSOLE_SCHEDULER_EXPORT_FILE :
			case CONSOLE_SCHEDULER_EXTERNAL_FILE :
			case CONSOLE_SCHEDULER_CATEGORY :
			case CONSOLE_SCHEDULER_EXPORT_FILE_DELETE :
			case CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE :
			case CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD :
			case CONSOLE_SCHEDULER_CATEGORY_ADD :
			case CONSOLE_SCHEDULER_CATEGORY_DELETE :
			case CONSOLE_SCHEDULER_CATEGORY_LIST :
			case CONSOLE_SCHEDULER_LOG_FILE_LIST :
			case CONSOLE_SCHEDULER_MONITOR_FILE_LIST :
			case CONSOLE_SCHEDULER_LOG_RECENT :
			case CONSOLE_SCHEDULER_MONITOR_RECENT :
			case CONSOLE_SCHEDULER_THREAD :
			case CONSOLE_SCHEDULER_HEAP :
			case CONSOLE_SCHEDULER_HEAP_SUMMARY :
			case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST :
			case CONSOLE_SCHEDULER_LOG_CATEGORY :
				jsonString = stream.readString();
				break;

			case CONSOLE_SCHEDULER_LOG_FILE :
			case CONSOLE_SCHEDULER_MONITOR_FILE :
			case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE :
		        // Field order here (result, errMsg, gzip flag, fileName) must match the order
		        // write uses for these three types.
		        result = stream.readString();
		        errMsg = stream.readString();
	        	this.gzip = stream.readBoolean();
		        fileName = stream.readString();
		        if ( "true".equalsIgnoreCase(result) ) {
		        	// The stream is kept rather than drained, because the int length and file
		        	// bytes written by write follow it.
		        	inputStream = stream;
		        }
				break;

			case CONSOLE_SCHEDULER_THREAD_DUMP :
				// A thread dump carries its text as a fourth string, so no stream is kept.
				result = stream.readString();
				errMsg = stream.readString();
				fileName = stream.readString();
				this.threadDump = stream.readString();
				break;

			case CONSOLE_SCHEDULER_HEAP_DUMP :
				// Heap dump and export download headers have no gzip flag, unlike the log file
				// types.
				result = stream.readString();
				errMsg = stream.readString();
				fileName = stream.readString();
				if ( "true".equalsIgnoreCase(result) ) {
		        	inputStream = stream;
		        }
				break;

			case CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD :
				result = stream.readString();
				errMsg = stream.readString();
				fileName = stream.readString();
				if ( "true".equalsIgnoreCase(result) ) {
		        	inputStream = stream;
		        }
				break;
		}
	}

	/**
	 * 입력 값을 writing한다.<br>
	 * @param stream 기록할 메시지의 시작을 나타낸다.
	 */
	public void write(OZDataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(type);

	    // These are declared before the switch so each branch's finally block can close or delete
	    // them.
	    FileInputStream fis = null;
	    InputStream is = null;
	    File file = null;

		switch ( type) {
			case CONSOLE_SCHEDULER_EXPORT_FILE :
			case CONSOLE_SCHEDULER_EXTERNAL_FILE :
			case CONSOLE_SCHEDULER_CATEGORY :
			case CONSOLE_SCHEDULER_EXPORT_FILE_DELETE :
			case CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE :
			case CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD :
			case CONSOLE_SCHEDULER_CATEGORY_ADD :
			case CONSOLE_SCHEDULER_CATEGORY_DELETE :
			case CONSOLE_SCHEDULER_CATEGORY_LIST :
			case CONSOLE_SCHEDULER_LOG_FILE_LIST :
			case CONSOLE_SCHEDULER_MONITOR_FILE_LIST :
			case CONSOLE_SCHEDULER_LOG_RECENT :
			case CONSOLE_SCHEDULER_MONITOR_RECENT :
			case CONSOLE_SCHEDULER_THREAD :
			case CONSOLE_SCHEDULER_HEAP :
			case CONSOLE_SCHEDULER_HEAP_SUMMARY :
			case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST :
			case CONSOLE_SCHEDULER_LOG_CATEGORY :
				stream.writeString( jsonString );
				break;

			case CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD :
				stream.writeString(result);
				stream.writeString(errMsg);
				stream.writeString(fileName);
				try {
					// With an empty fileName only the three header strings are written, and no
					// length or bytes follow.
					if ( !StringUtil.isEmpty( fileName ) ) {
						file = new File(fileName);
						fis = new FileInputStream(file);
						// The length prefix is taken from available() before the copy starts.
						stream.writeInt( fis.available() );
						StreamUtils.copyStream( fis, stream );
					}
				} catch ( Exception e ) {
				} finally {
					// Exceptions during the copy are swallowed. The finally block still closes the
					// file and deletes it when its name ends with ".ozstorage".
					StreamCloser.close( fis );
					// 임시 저장 파일은 전송 후 삭제한다.
					if ( fileName.endsWith(".ozstorage") ) {
						file.delete();
					}
				}
				break;

			case CONSOLE_SCHEDULER_LOG_FILE :
			case CONSOLE_SCHEDULER_MONITOR_FILE :
			case CONSOLE_SCHEDULER_EFORM_MONITOR_FILE :
				stream.writeString(result);
				stream.writeString(errMsg);
				stream.writeBoolean(gzip);
				stream.writeString(fileName);

				File zipFile = null;
				try {
					if ( !StringUtil.isEmpty( fileName ) ) {
						file = new File(fileName);
						if ( gzip ) {
							// The compressed copy is written to the shared temporary directory,
							// not beside the source file.
							String tmpDir = Parameters.TEMPORARY_DIRECTORY.getPath(); // 임시 디렉토리
							// For example, fileName /logs/a.log produces tmpDir/a.log.zip, which
							// is sent instead of the original.
							zipFile = new File( tmpDir, file.getName() + ".zip" );
							GzipRequestChecker.compress( new File( fileName ), zipFile );
							is = new BufferedInputStream( new FileInputStream( zipFile ) );
						} else {
							file = new File(fileName);
							is = new BufferedInputStream( new FileInputStream(file) );
						}

						// The length prefix comes from available() on the chosen stream; the bytes
						// are then copied in 8192-byte chunks and flushed.
						stream.writeInt( is.available() );
						StreamUtils.copyStreamWithBuffer( is, stream, 8192 );
						stream.flush();
					}
				} catch ( Exception e ) {
				} finally {
					StreamCloser.close( is );
					// The temporary zip is removed whether or not sending succeeded.
					if ( zipFile != null && zipFile.exists() ) {
						zipFile.delete();
					}
					// Without gzip, a source whose name contains ".zip" past index 0, such as
					// a.log.zip, is deleted after sending; a name starting with ".zip" has index 0
					// and is kept.
					if ( !gzip && fileName.lastIndexOf(".zip") > 0 && file.exists() ) {
						file.delete();
					}
				}
				break;

			case CONSOLE_SCHEDULER_THREAD_DUMP :
				stream.writeString(result);
				stream.writeString(errMsg);
				stream.writeString(fileName);
				stream.writeString (threadDump);
				break;

			case CONSOLE_SCHEDULER_HEAP_DUMP :
				stream.writeString(result);
				stream.writeString(errMsg);
				stream.writeString(fileName);
				try {
					if ( "true".equalsIgnoreCase(result) ) {
						// The bytes come from fullPath; fileName only names the dump for the
						// receiver.
						fis = new FileInputStream( this.fullPath );
						stream.writeInt( fis.available() );
						StreamUtils.copyStream( fis, stream );
					}
				} catch ( Exception e ) {
					// Failures are printed and not rethrown, so write still returns normally.
					e.printStackTrace();
				} finally {
					StreamCloser.close( fis );
					// The dump at fullPath is deleted whether or not the copy succeeded, including
					// when result is not "true".
					if ( !StringUtil.isEmpty( this.fullPath ) ) {
						File delFile = new File( this.fullPath );
						if ( delFile.exists() ) {
							delFile.delete();
						}
					}
				}
			break;
		}
	}
}
