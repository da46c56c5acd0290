package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;

/**
 * 유저 정보에 대한 응답 메시지 클래스이다.<br>
 * <br>
 * <br>
 * 입력값은 로그인 결과값을 받아 저장한다.<br>
 */
public class OZSCHDResponseUser extends OZSCHDResponseAbstract implements IMessageConst
{
	/** 클래스 명을 ClassLoader 를 통해 검색하도록 하기위한 클래스 명 등록 */
	public OZSCHDResponseUser() { setClassName( "oz.scheduler.cp.message.OZSCHDResponseUser" );	}

	//로그인정보 
	private int type;
	private boolean isLogin;
	
	public int getType(){
		return this.type;
	}
	
	public void setType(  int type){
		this.type=type;
	}

	public boolean getIsLogin(){
		return this.isLogin;
	}
	
	public void setIsLogin(  boolean isLogin){
		this.isLogin=isLogin;
	}
	
	/**
	 * 로그인 결과를 반환한다.<br>
	 * @param stream 입력값의 로그인 결과값
	 */
	public void read(OZDataInputStream stream, int version ) throws IOException {
		super.read(stream, version);
		
		// Only type 34 carries a payload, one login boolean; other types send the type alone.
		type=stream.readInt();
		switch ( type) {
			case LOGIN_SERVER :
				isLogin = stream.readBoolean();
				break;
		}	
	}

	/**
	 * 로그인 결과를 writing한다.<br>
	 * @param stream
	 */
	public void write(OZDataOutputStream stream) throws IOException {
		super.write(stream);

		// Must mirror read: type first, then the boolean only for type 34.
		stream.writeInt(type);
		switch ( type) {
			case LOGIN_SERVER :
				stream.writeBoolean( isLogin );
				break;			
		}
	}
}
