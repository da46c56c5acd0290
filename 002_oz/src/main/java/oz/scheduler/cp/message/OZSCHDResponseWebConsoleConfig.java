package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.util.json.JSONObject;

/**
 * 웹 콘솔을 접근하기 위한 응답 메시지 클래스이다.<br>
 * <br>
 * <br>
 */
public class OZSCHDResponseWebConsoleConfig extends OZSCHDResponseAbstract implements IMessageConst
{
	private int type;
	/**
	 * Never assigned in this class, so getInputStream returns null.
	 */
	private OZDataInputStream inputStream = null;
	private String fileName = "";
	private String result;
	private String errMsg;

	/** 파일 내용 */
	byte[] content = null;
	private String jsonString;

	public int getType(){
		return this.type;
	}

	public void setType(  int type){
		this.type=type;
	}
	
	/**
	 * JSON 문자열을 반환한다.<br>
	 *@return 응답 메시지 기록된 JSON 문자열
	 */
	public String getJsonString() {
		return jsonString;
	}

	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기위한 클래스 명 등록 */
	public OZSCHDResponseWebConsoleConfig() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseWebConsoleConfig" ); }

	/**
	 *	요청받은 JSON 객체의 응답 결과 메시지를 설정한다.
	 * @param jsonString 응답 JSON 객체
	 */
	public void setJSONObject( JSONObject jsonString ) {
		// Throws NullPointerException on a null object; the JSON is stored as text and sent as a
		// single string.
		this.jsonString = jsonString.toString();
	}

	/**
	 *	inputStream을 반환하다.<br>
	 *@return inputStream반환 값
	 */
	public OZDataInputStream getInputStream(){
		return inputStream;
	}

	/**
	 *	파라미터 fileName을 멤버변수 fileName에 설정한다.<br>
	 *@param fileName 입력 값
	 */
	public void setFileName(String fileName){
		this.fileName=fileName;
	}

	/**
	 *	파라미터 content를 멤버변수 content에 설정한다.<br>
	 *@param content 입력 값
	 */
	public void setContent( byte[] content){
		this.content=content;
	}

	/**
	 *	멤버변수 content를 반환한다.<br>
	 * @return content 반환 값
	 */
	public byte[] getContent(){
		return this.content;
	}

	/**
	 * 해시 테이블로부터 결과, 파일이름, 에러메시지를 생성, 설정한다.<br>
	 * @param hashtable 결과, 파일이름, 에러메시지를 생성하기 위한 해시테이블 클래스
	 */
	public void setHashTable( Hashtable hashtable ){
		// Absent keys leave the fields null; a non-String value throws ClassCastException.
		result = (String)hashtable.get( "result" );
		fileName = (String)hashtable.get( "fileName" );
		errMsg = (String)hashtable.get( "errMsg" );
	}

	/**
	 * 요청 처리 결과 값을 반환한다.<br>
	 * @return result 결과값
	 */
	public String getResult(){
		return result;
	}
	
	/**
	 * 에러메시지를 반환한다.
	 * @return errMsg 에러메시지
	 */
	public String getErrMsg(){
		return errMsg;
	}
	
	/**
	 *  입력값으로부터 요청 결과값을 읽는다.<br>
	 * @param stream 입력값의 시작 지점 클래스변수
	 * @param version 메시지 버젼
	 */
	public void read(OZDataInputStream stream, int version ) throws IOException {
		super.read(stream, version);
		type=stream.readInt();
		// All listed types carry a single JSON string; other types carry nothing beyond the type
		// int.
		switch ( type) {
			case CONSOLE_SCHEDULER_INFO :
			case CONSOLE_SCHEDULER_LICENSE :
			case CONSOLE_SCHEDULER_HTML5 :
			case CONSOLE_SCHEDULER_HTML5_SET :
			case CONSOLE_SCHEDULER_PARAMETER_UDE :
			case CONSOLE_SCHEDULER_CONFIG :
			case CONSOLE_SCHEDULER_CONFIG_MODIFY :
			case CONSOLE_SCHEDULER_MONITOR :
			case CONSOLE_SCHEDULER_MONITOR_MODIFY :
			case CONSOLE_SCHEDULER_LOG :
			case CONSOLE_SCHEDULER_LOG_MODIFY :
			case CONSOLE_SCHEDULER_QRCODE :
			case CONSOLE_SCHEDULER_QRCODE_MODIFY :
			case CONSOLE_SCHEDULER_HTML2EFORM :
			case CONSOLE_SCHEDULER_HTML2EFORM_MODIFY :
			case CONSOLE_SCHEDULER_EFORM_MONITOR :
			case CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY :
				// The read and write case lists must stay identical, or the stream desynchronises.
				jsonString = stream.readString();
				break;
		}
	}

	/**
	 * 입력값을 writing한다.
	 * @param stream 기록의 시작을 나타내는 stream
	 */
	public void write(OZDataOutputStream stream) throws IOException {
		super.write(stream);

		stream.writeInt(type);
		// Same case list as read; jsonString must have been set for those types.
		switch ( type) {
			case CONSOLE_SCHEDULER_INFO :
			case CONSOLE_SCHEDULER_LICENSE :
			case CONSOLE_SCHEDULER_HTML5 :
			case CONSOLE_SCHEDULER_HTML5_SET :
			case CONSOLE_SCHEDULER_PARAMETER_UDE :
			case CONSOLE_SCHEDULER_CONFIG :
			case CONSOLE_SCHEDULER_CONFIG_MODIFY :
			case CONSOLE_SCHEDULER_MONITOR :
			case CONSOLE_SCHEDULER_MONITOR_MODIFY :
			case CONSOLE_SCHEDULER_LOG :
			case CONSOLE_SCHEDULER_LOG_MODIFY :
			case CONSOLE_SCHEDULER_QRCODE :
			case CONSOLE_SCHEDULER_QRCODE_MODIFY :
			case CONSOLE_SCHEDULER_HTML2EFORM :
			case CONSOLE_SCHEDULER_HTML2EFORM_MODIFY :
			case CONSOLE_SCHEDULER_EFORM_MONITOR :
			case CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY :
				stream.writeString( jsonString );
				break;
		}
	}
}
