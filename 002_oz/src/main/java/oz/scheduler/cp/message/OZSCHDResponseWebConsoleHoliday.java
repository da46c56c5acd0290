package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.util.json.JSONObject;

/**
 * 웹 콘솔에서 휴일 관련 데이터를 접근하기 위한 응답 메시지 클래스이다.<br>
 */

public class OZSCHDResponseWebConsoleHoliday extends OZSCHDResponseAbstract implements IMessageConst
{
	private int type;
	/**
	 * Never assigned in this class, so getInputStream returns null.
	 */
	private OZDataInputStream inputStream = null;
	/** 파일이름 */
	private String fileName = "";
	/** 결과 값 */
	private String result;
	/** 에러 메시지 */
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

	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기위한 클래스 명 등록 */
	public OZSCHDResponseWebConsoleHoliday() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseWebConsoleHoliday"); }

	public String getJsonString() {
		return jsonString;
	}

	public void setJSONObject( JSONObject jsonString ) {
		this.jsonString = jsonString.toString();
	}

	/**
	 * 해당 휴일 데이터 파일을 반환한다.
	 * @return 해당휴일 데이터파일
	 */
	public OZDataInputStream getInputStream(){
		return inputStream;
	}

	/**
	 * 해당 휴일 데이터 파일의 이름을 설정한다.
	 * @param fileName 해당 휴일 데이터파일의 이름
	 */
	public void setFileName(String fileName){
		this.fileName=fileName;
	}

	/**
	 * 해당 휴일 데이터 파일의 내용을 설정한다.
	 * @param content 해당 휴일 데이터 파일의 내용
	 */
	public void setContent( byte[] content){
		this.content=content;
	}

	/**
	 * 해당 휴일 데이터 파일의 내용을 반환한다.
	 * @return 해당 휴일 데이터 파일의 내용
	 */
	public byte[] getContent(){
		return this.content;
	}

	/**
	 * 해시테이블로부터 결과, 파일이름, 에러메시지를 설정한다. 
	 */
	public void setHashTable( Hashtable hashtable ){
		// Absent keys leave the fields null; these fields are not sent by write.
		result = (String)hashtable.get( "result" );
		fileName = (String)hashtable.get( "fileName" );
		errMsg = (String)hashtable.get( "errMsg" );
	}

	/**
	 * 결과값을 반환한다.
	 * @return 결과 값
	 */
	public String getResult(){
		return result;
	}

	/**
	 * 에러 메시지를 반환한다.
	 * @return 에러 메시지
	 */
	public String getErrMsg(){
		return errMsg;
	}

	/**
	 * 이 메소드는 주어진 파라미터에서 읽어온 값으로 객체를 초기화한다.
	 * @param stream 파라미터로 전달받는 스트림 변수
	 * @param version 클래스로부터 가져오는 버전정보
	 */
	public void read(OZDataInputStream stream, int version ) throws IOException {
		super.read(stream, version);

		type=stream.readInt();
		// Every listed type carries exactly one JSON string; any other type carries only the type
		// int.
		switch ( type) {
			case CONSOLE_SCHEDULER_HOLIDAY :
			case CONSOLE_SCHEDULER_HOLIDAY_ADD :
			case CONSOLE_SCHEDULER_HOLIDAY_MODIFY :
			case CONSOLE_SCHEDULER_HOLIDAY_DELETE :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE :
			case CONSOLE_SCHEDULER_HOLIDAY_LIST :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_LIST :
			case CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY :
				jsonString = stream.readString();
				break;
		}
	}

	/**
	 * 이 클래스 변수의 필드를 파라미터 스트림에 기록한다.
	 * @param stream 파라미터로 전달받은 스트림 변수 
	 */
	public void write(OZDataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(type);

		// This case list must match read exactly, and jsonString must be set for these types.
		switch ( type) {
			case CONSOLE_SCHEDULER_HOLIDAY :
			case CONSOLE_SCHEDULER_HOLIDAY_ADD :
			case CONSOLE_SCHEDULER_HOLIDAY_MODIFY :
			case CONSOLE_SCHEDULER_HOLIDAY_DELETE :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE :
			case CONSOLE_SCHEDULER_HOLIDAY_LIST :
			case CONSOLE_SCHEDULER_HOLIDAY_GROUP_LIST :
			case CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY :
				stream.writeString( jsonString );
				break;
		}
	}
}
