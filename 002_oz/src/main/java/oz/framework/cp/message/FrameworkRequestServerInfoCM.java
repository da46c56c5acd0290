/*
 * Defines the wire form of a server-information request: the environment followed by an int
 * request type, with no further body for any type. The class name is set to
 * FrameworkRequestServerInfo, which holds the handling code, and write sends that name ahead of
 * the body.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 서버의 정보를 가져오기를 요청하기 위한 메시지 클래스 
 */
public class FrameworkRequestServerInfoCM extends OZCPRequestAbstract implements OZFrameworkConst
{
	protected static final OZLog cat = OZLogManager.getLogger(
	        OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestServerInfoCM");

	/**
	 * Constructor
	 */ 
	public FrameworkRequestServerInfoCM()
	{
		super();
		setClassName("oz.framework.cp.message.FrameworkRequestServerInfo");
	}

	/**
	 * OZDataInputStream을 통해서 Message를 읽어들인다.
	 * @param dis OZDataInputStream
	 * @exception IOException
	 */
	@Override
	public void read(OZDataInputStream dis) throws IOException
	{
		try {

			// Reads in the same order that write sends after the class name: environment first,
			// then type.
			env.read(dis);
			setType(dis.readInt());

			switch (type) {
				default:
					break;
			}			
		}
		catch(IOException e) {
			// The failure is logged and then rethrown unchanged to the caller.
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	/**
	 * OZDataOutputStream을 통해서 Message를 기록한다.
	 * @param dos OZDataOutputStream
	 * @exception IOException
	 */
	@Override
	public void write(OZDataOutputStream dos) throws IOException
	{
		try  {

			dos.writeString(this.getClassName());

			env.write(dos);
			dos.writeInt(this.getType());

			switch(type) {
			default:
				break;
			}     
			dos.flush();
		}
		catch(IOException e)  {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
