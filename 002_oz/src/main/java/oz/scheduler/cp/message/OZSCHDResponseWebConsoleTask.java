package oz.scheduler.cp.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.webconsole.util.StreamCloser;

/**
 * 웹 콘솔에서 태스크, 태스크 그룹, 아이템 관련 데이터를 접근하기 위한 응답 메시지 클래스이다.<br>
 * Every type carries one JSON string, except 247 (task results exported to a file): result, error
 * message and file name, then on success the file length and bytes.
 */
public class OZSCHDResponseWebConsoleTask extends OZSCHDResponseAbstract implements IMessageConst
{
	private int type;
	/** Set by read for a successful type 247, positioned at the file length. */
	private OZDataInputStream inputStream = null;
	private String fileName = "";
	private String result = "";
	private String errMsg = "";
	private String jsonString = "";

	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기위한 클래스 명 등록 */
	public OZSCHDResponseWebConsoleTask() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask"); }

	public int getType(){
		return this.type;
	}

	public void setType( int type){
		this.type=type;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJSONObject( JSONObject json ) {
		this.jsonString = json.toString();
	}

	/**
	 * 해시테이블로부터 결과, 파일이름, 에러메시지를 설정한다.
	 */
	public void setHashTable( Hashtable hashtable ){
		result = (String)hashtable.get( "result" );
		fileName = (String)hashtable.get( "fileName" );
		errMsg = (String)hashtable.get( "errMsg" );
	}

	public String getResult(){
		return result;
	}

	public String getErrMsg(){
		return errMsg;
	}

	public String getFileName(){
		return fileName;
	}

	/**
	 * The stream the file length and bytes of a successful type 247 are read from.
	 */
	public OZDataInputStream getInputStream(){
		return inputStream;
	}

	public void read(OZDataInputStream stream, int version ) throws IOException {
		super.read(stream, version);
		type=stream.readInt();
		if ( type == CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD ) {
			result = stream.readString();
			errMsg = stream.readString();
			fileName = stream.readString();
			// On success the caller reads the file length and bytes straight from this stream.
			if ( "true".equalsIgnoreCase(result) ) {
				inputStream = stream;
			}
		} else {
			jsonString = stream.readString();
		}
	}

	public void write(OZDataOutputStream stream) throws IOException {
		super.write(stream);
		stream.writeInt(type);
		if ( type == CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD ) {
			stream.writeString(result == null ? "" : result);
			stream.writeString(errMsg == null ? "" : errMsg);
			stream.writeString(fileName == null ? "" : fileName);
			if ( "true".equalsIgnoreCase(result) && !StringUtil.isEmpty( fileName ) ) {
				FileInputStream fis = null;
				try {
					File file = new File(fileName);
					fis = new FileInputStream(file);
					stream.writeInt( (int) file.length() );
					StreamUtils.copyStream( fis, stream );
				} finally {
					StreamCloser.close( fis );
				}
			}
		} else {
			stream.writeString( jsonString );
		}
	}
}
