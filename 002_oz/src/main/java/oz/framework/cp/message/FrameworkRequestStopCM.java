/*
 * Defines the wire form of a stop request: the environment followed by an int type, with no extra
 * body for any type. The class name is set to FrameworkRequestStop, the subclass that carries the
 * handling, and write sends it ahead of the body.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Server를 종료시키기 위한 Request Class이다. 
 */
public class FrameworkRequestStopCM extends OZCPRequestAbstract implements OZFrameworkConst
{
	/**
	 * The logger is named after FrameworkRequestStop, so this class and its subclass log under the
	 * same name.
	 */
	protected static final OZLog cat = OZLogManager.getLogger(
		OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkRequestStop");

	/**
	 * Constructor
	 */ 
	public FrameworkRequestStopCM()
	{
		super();
		setClassName("oz.framework.cp.message.FrameworkRequestStop");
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
			// Reads in the order that write sends after the class name: environment first, then
			// type.
			env.read(dis);
			setType(dis.readInt());
			switch(type) {
				default:
					break;
			}			
		}
		catch(IOException e) {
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
			// The failure is logged and then rethrown unchanged.
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
